package com.lanveto.download.task;

/**
 * The reason a download was started; tasks default to MANUALLY.
 */
public enum StartReason {
    /**
     * 手动点击开始
     */
    MANUALLY,
    /**
     * 之前有任务正在下载
     */
    LAST_DOWNLOADING,
    /**
     * 网络状态切换
     */
    NETWORK_CHANGE,
    /**
     * sd卡卸载
     */
    SDCARD_UNMOUNT,
    /**
     * 存储空间不足
     */
    STORAGE_INSUFFICIENT
}
