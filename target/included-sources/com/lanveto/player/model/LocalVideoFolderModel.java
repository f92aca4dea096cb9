package com.lanveto.player.model;

import com.lanveto.databases.BaseDBModel;
import com.lanveto.databases.DBColumn;

import java.io.Serializable;

public class LocalVideoFolderModel extends BaseDBModel implements Serializable {
  @DBColumn
  private String folderName;

  @DBColumn
  private int videoCount;

  @DBColumn(describe = "UNIQUE")
  private String folderPath;

  /**
   * Equality and hash use only the folder path, which is UNIQUE in the table; two null paths are
   * equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    LocalVideoFolderModel that = (LocalVideoFolderModel) o;

    return folderPath != null ? folderPath.equals(that.folderPath) : that.folderPath == null;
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
}
