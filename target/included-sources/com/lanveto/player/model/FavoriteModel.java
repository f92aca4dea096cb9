package com.lanveto.player.model;

/**
 * Adds nothing beyond its video type to RecordDataModel.
 */
public class FavoriteModel extends RecordDataModel {

  public FavoriteModel(VideoType videoType) {
    super(videoType);
  }
}
