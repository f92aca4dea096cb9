package com.lanveto.player.model;

import com.lanveto.databases.BaseDBModel;
import com.lanveto.databases.DBColumn;

import java.io.Serializable;

/**
 * Subtitle language row: the language id is UNIQUE and the name NOT NULL.
 */
public class LanguageModel extends BaseDBModel implements Serializable {

  /**
   * 字幕语言ID
   */
  @DBColumn(describe = "UNIQUE")
  private String idSubLanguage;
  /**
   * 语言名称
   */
  @DBColumn(describe = "NOT NULL")
  private String languageName;

  /**
   * Stored as an int, not a boolean column.
   */
  @DBColumn
  private int uploadEnabled;

  @DBColumn
  private int webEnabled;

  @DBColumn
  private int _t;

  @DBColumn
  private String iSO639;

  public String getIdSubLanguage() {
    return idSubLanguage;
  }

  public String getLanguageName() {
    return languageName;
  }

  public int getUploadEnabled() {
    return uploadEnabled;
  }

  public int getWebEnabled() {
    return webEnabled;
  }

  public int get_t() {
    return _t;
  }

  public String getiSO639() {
    return iSO639;
  }

  public void setIdSubLanguage(String idSubLanguage) {
    this.idSubLanguage = idSubLanguage;
  }

  public void setLanguageName(String languageName) {
    this.languageName = languageName;
  }

  public void setUploadEnabled(int uploadEnabled) {
    this.uploadEnabled = uploadEnabled;
  }

  public void setWebEnabled(int webEnabled) {
    this.webEnabled = webEnabled;
  }

  public void set_t(int type) {
    this._t = type;
  }

  public void setiSO639(String iSO639) {
    this.iSO639 = iSO639;
  }
}
