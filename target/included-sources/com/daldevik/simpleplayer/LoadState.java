package com.daldevik.simpleplayer;

/**
 * StopLoad and LoadingStop are separate constants, not aliases of each other.
 */
public enum LoadState {
    Loading,
    SimpleText,
    StopLoad,
    ErrorRetry,
    LoadingStop;
}
