/*
 * Contract for registering task managers per item class, looking them up, and starting or stopping
 * them together.
 */
package com.lanveto.download;

import com.lanveto.download.item.DownloadItem;

public interface DownloadCenterApi {

    <T extends DownloadItem> TaskManager<T> getTaskManager(Class<T> taskClass);

    void start();

    <T extends DownloadItem> boolean registerTaskManager(Class<T> taskClass, TaskManager<T> manager);

    void stop();
}
