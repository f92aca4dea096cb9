package com.lanveto.download.task;

/**
 * The kind of video a task holds; tasks default to SINGLE_EPISODE.
 */
public enum VideoKind {
    SINGLE_EPISODE, VARIETY_TYPE, TV_TYPE
}
