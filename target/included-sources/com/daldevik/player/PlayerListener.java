package com.daldevik.player;

/**
 * Reports progress of a resolved request. The result carries either the URI to play or an error.
 */
public interface PlayerListener {
    void onPlayRequestStart(PlayRequest playRequest);
    void onPlayRequestSuccess(PlayRequest playRequest, PlayResult result);
    void onPlayRequestCancel(PlayRequest playRequest);
    void onPlayRequestError(PlayRequest playRequest, PlayResult result);
}
