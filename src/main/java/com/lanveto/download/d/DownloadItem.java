package com.lanveto.download.d;

public interface DownloadItem extends Cloneable {
    String getName();

    void setName(String name);

    void setProgress(int progress);

    int getProgress();

    int getSize();

    /**
     * Object.clone is protected, so it is redeclared here to let callers clone through the
     * interface.
     */
    Object clone() throws CloneNotSupportedException;

    boolean isPaused();

    boolean isCompleted();

    int getId();

    String getPath();

    boolean isFailed();

    boolean isRunning();
}
