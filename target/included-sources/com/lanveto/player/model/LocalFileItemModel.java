package com.lanveto.player.model;

import com.lanveto.databases.BaseDBModel;
import com.lanveto.databases.DBColumn;

import java.io.Serializable;

/**
 * One row per folder path, enforced by the UNIQUE column.
 */
public class LocalFileItemModel extends BaseDBModel implements Serializable {
  @DBColumn
  private String folderName;
  @DBColumn
  private int videoCount;
  @DBColumn(describe = "UNIQUE")
  private String folderPath;

  /**
   * Identity is the folder path alone; two items with null paths compare equal. hashCode follows
   * the same rule.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    LocalFileItemModel that = (LocalFileItemModel) o;
    return !(folderPath != null ? !folderPath.equals(that.folderPath) : that.folderPath != null);
  }

  public String getFolderName() {
    return folderName;
  }

  public String getFolderPath() {
    return folderPath;
  }

  public int getVideoCount() {
    return videoCount;
  }

  @Override
  public int hashCode() {
    return folderPath != null ? folderPath.hashCode() : 0;
  }

  public void setFolderName(String folderName) {
    this.folderName = folderName;
  }

  public void setFolderPath(String folderPath) {
    this.folderPath = folderPath;
  }

  public void setVideoCount(int videoCount) {
    this.videoCount = videoCount;
  }

  @Override
  public String toString() {
    return "LocalFileItemModel{" +
        "folderName='" + folderName + '\'' +
        ", videoCount=" + videoCount +
        ", folderPath='" + folderPath + '\'' +
        '}';
  }
}
