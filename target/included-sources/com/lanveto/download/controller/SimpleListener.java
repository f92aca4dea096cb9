package com.lanveto.download.controller;

/**
 * Single callback with no arguments; being called is the whole signal.
 */
public interface SimpleListener {

    void onReady();

}
