package com.lanveto.player.model;

import com.lanveto.databases.BaseDBModel;
import com.lanveto.databases.DBColumn;

import java.io.Serializable;

/**
 * Ad record; the URI column is UNIQUE, allowing one row per URI.
 */
public class AdModel extends BaseDBModel implements Serializable {

  /**
   * 广告的uri
   */
  @DBColumn(describe = "UNIQUE")
  private String adUri;

  public String getAdUri() {
    return adUri;
  }

  public void setAdUri(String adUri) {
    this.adUri = adUri;
  }
}
