package com.lanveto.player.model;

import android.text.format.Formatter;

import com.lanveto.util.AppGlobals;

import java.io.Serializable;

public class FileItemModel implements Serializable {

  public static final int PRETEND_DATA = -0x101;

  private int subFileCount;
  private long fileSize;
  private String formatFileSize;
  private String name;
  private String imagePath;
  private long duration;

  private CharSequence describe;


  private String path;
  private long lastModifyTime;
  private boolean mIsFolder;

  /**
   * Equal only when both paths are non-null and match, so two items without a path never equal
   * each other.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    FileItemModel that = (FileItemModel) o;

    return path != null && path.equals(that.path);
  }

  public CharSequence getDescribe() {
    return describe;
  }

  public long getDuration() {
    return duration;
  }

  public long getFileSize() {
    return fileSize;
  }

  /**
   * Returns the same count as getSubFileCount.
   */
  public int getFileTotalSize() {
    return subFileCount;
  }

  public String getFormatFileSize() {
    return formatFileSize;
  }

  public String getImagePath() {
    return imagePath;
  }

  public long getLastModifyTime() {
    return lastModifyTime;
  }

  public String getName() {
    return name;
  }

  public String getPath() {
    return path;
  }

  public int getSubFileCount() {
    return subFileCount;
  }

  @Override
  public int hashCode() {
    return path != null ? path.hashCode() : 0;
  }

  public boolean isFolder() {
    return mIsFolder;
  }

  public void setDescribe(CharSequence describe) {
    this.describe = describe;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  /**
   * Refreshes the formatted size at the same time, so the two stay in step only through this
   * setter.
   */
  public void setFileSize(long fileSize) {
    this.fileSize = fileSize;
    formatFileSize = Formatter.formatFileSize(AppGlobals.getAppContext(), fileSize);
  }

  public void setFolder(boolean folder) {
    mIsFolder = folder;
  }

  public void setImagePath(String imagePath) {
    this.imagePath = imagePath;
  }

  public void setLastModifyTime(long lastModifyTime) {
    this.lastModifyTime = lastModifyTime;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setSubFileCount(int subFileCount) {
    this.subFileCount = subFileCount;
  }
}
