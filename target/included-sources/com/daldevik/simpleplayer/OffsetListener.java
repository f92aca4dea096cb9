package com.daldevik.simpleplayer;

public interface OffsetListener {
    /**
     * time is the running total offset in seconds, not the latest step.
     */
    void onOffsetChanged(float time);
}
