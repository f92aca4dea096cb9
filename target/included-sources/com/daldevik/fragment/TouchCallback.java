package com.daldevik.fragment;

/**
 * Player listeners in this package also call these methods; for example, completion calls
 * onTouchMove().
 */
public interface TouchCallback {

    boolean onTouchStart();

    void onTouchMove();

    void onTouchEnd();

    void onDoubleTap();

    void onSingleTap();
}
