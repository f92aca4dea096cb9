package com.lanveto.subs;

public interface SubtitleCallback {
    /**
     * Called on the main thread. A null subtitle means failure or no cues.
     */
    void onSubtitleReady(Subtitle subtitle);
}
