package com.lanveto.config;

/**
 * 值重复回调
 */
public interface RepeatListener {

    /**
     * 值开始连续重复时回调 true，重复结束时回调 false
     */
    void onRepeatChanged(boolean repeat);
}
