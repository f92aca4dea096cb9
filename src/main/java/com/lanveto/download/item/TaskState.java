/*
 * Enumerates seven task states, from not started through downloading, waiting, paused, failed and
 * finished.
 */
package com.lanveto.download.item;

public enum TaskState {
    /**
     * 未开始
     */
    DEFAULT,
    DOWNLOADING,
    FINISHED,
    /**
     * 等待下载
     */
    WAITING,
    FAILED,
    /**
     * 用户暂停
     */
    PAUSING,
    /**
     * 开始后的缓冲
     */
    STARTING
}
