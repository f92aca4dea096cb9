/*
 * Contract for a keyed download entry that can be cloned and that reports its status, error code,
 * path, source type and download way.
 */
package com.lanveto.download.item;

public interface DownloadItem extends Cloneable {
    String getKey();

    void setErrorCode(String errorCode);

    void setStatus(int status);

    int getDownloadWay();

    int getStatus();

    Object clone() throws CloneNotSupportedException;

    boolean isPaused();

    boolean isLowStorage();

    int getSourceType();

    String getPath();

    boolean isFailed();

    boolean isAutoNext();
}
