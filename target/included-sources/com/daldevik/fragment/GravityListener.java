package com.daldevik.fragment;

/**
 * Either method may be called several times in a row for the same orientation.
 */
public interface GravityListener {

    void onPortrait();

    void onLandscape();

}
