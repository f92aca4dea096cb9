/*
 * Copies shared fields between VideoModel and the two record types, PlayHistoryModel and
 * FavoriteModel, keeping the same _id. Going toward a record, an Episode becomes a Movie and the
 * web name wins over the local name when present. The path is picked in the order TV id, web path,
 * local path. Going back to VideoModel, fields are copied as they are, except that a history's
 * duration is rebuilt from its watch time.
 */
package com.lanveto.player.model;

import android.text.TextUtils;

import com.daldevik.helper.ScreenUtils;

public class ConvertModelTools {

  /**
   * Builds a play history record from a VideoModel. Only the type, the name and the path are
   * chosen from several candidates; every other field is copied one for one.
   */
  public static PlayHistoryModel convert(VideoModel videoModel) {
    VideoType videoType = videoModel.getVideoType();
    if (videoType == VideoType.Episode) {
      //剧集应该变成电影
      videoType = VideoType.Movie;
    }
    PlayHistoryModel playHistoryModel = new PlayHistoryModel(videoType);
    playHistoryModel.set_id(videoModel.get_id());
    playHistoryModel.setVideoImg(videoModel.getVideoImg());
    playHistoryModel.setVideoName(TextUtils.isEmpty(videoModel.getWebVideoName()) ? videoModel.getVideoName() : videoModel.getWebVideoName());//强制优先使用从网络获取的影片名称
    // Local videos keep their file path as is. Any other type stores the first non-empty value of
    // TV id, web path and video path. For example, an online movie with an empty TV id and a set
    // web path stores the web path.
    if (videoType == VideoType.LocalVideo) {
      playHistoryModel.setVideoPath(videoModel.getVideoPath());
    } else {
      if (!TextUtils.isEmpty(videoModel.getVideoTvId())) {
        playHistoryModel.setVideoPath(videoModel.getVideoTvId());
      } else if (!TextUtils.isEmpty(videoModel.getWebVideoPath())) {
        playHistoryModel.setVideoPath(videoModel.getWebVideoPath());
      } else {
        playHistoryModel.setVideoPath(videoModel.getVideoPath());
      }
    }
    playHistoryModel.setSource(videoModel.getSource());
    playHistoryModel.setVr(videoModel.getVr());
    playHistoryModel.setDuration(videoModel.getDuration());
    playHistoryModel.setYear(videoModel.getYear());
    playHistoryModel.setDirector(videoModel.getDirector());
    playHistoryModel.setClazz(videoModel.getClazz());
    playHistoryModel.setCountry(videoModel.getCountry());
    playHistoryModel.setUpdateRate(videoModel.getUpdateRate());
    playHistoryModel.setCurrentUpdateEpisode(videoModel.getCurrentUpdateEpisode());
    playHistoryModel.setTotalEpisode(videoModel.getTotalEpisode());
    playHistoryModel.setScore(videoModel.getScore());
    playHistoryModel.setWriter(videoModel.getWriter());
    playHistoryModel.setStar(videoModel.getStar());
    return playHistoryModel;
  }

  /**
   * Turns a play history record back into a VideoModel and keeps its video type unchanged, so a
   * stored Movie stays a Movie.
   */
  public static VideoModel convert(PlayHistoryModel playHistoryModel) {
    VideoModel videoModel = new VideoModel(playHistoryModel.getVideoType());
    videoModel.set_id(playHistoryModel.get_id());
    videoModel.setVideoImg(playHistoryModel.getVideoImg());
    videoModel.setVideoName(playHistoryModel.getVideoName());
    videoModel.setVideoPath(playHistoryModel.getVideoPath());
    videoModel.setSource(playHistoryModel.getSource());
    videoModel.setVr(playHistoryModel.getVr());

    // The duration becomes the formatted watch time, followed by " / " and the stored duration
    // when that is not empty. With an empty duration, only the watch time remains.
    String duration = ScreenUtils.formatWatchTime(playHistoryModel.getWatchTime());
    if (!TextUtils.isEmpty(playHistoryModel.getDuration())) {
      duration += " / " + playHistoryModel.getDuration();
    }
    videoModel.setDuration(duration);

    videoModel.setYear(playHistoryModel.getYear());
    videoModel.setDirector(playHistoryModel.getDirector());
    videoModel.setClazz(playHistoryModel.getClazz());
    videoModel.setCountry(playHistoryModel.getCountry());
    videoModel.setUpdateRate(playHistoryModel.getUpdateRate());
    videoModel.setTotalEpisode(playHistoryModel.getTotalEpisode());
    videoModel.setCurrentUpdateEpisode(playHistoryModel.getCurrentUpdateEpisode());
    videoModel.setScore(playHistoryModel.getScore());
    videoModel.setWriter(playHistoryModel.getWriter());
    videoModel.setStar(playHistoryModel.getStar());
    return videoModel;
  }

  /**
   * Field-for-field copy from a favorite record; unlike the history version, the duration is taken
   * over unchanged.
   */
  public static VideoModel convert(FavoriteModel favoriteModel) {
    VideoModel videoModel = new VideoModel(favoriteModel.getVideoType());
    videoModel.set_id(favoriteModel.get_id());
    videoModel.setVideoImg(favoriteModel.getVideoImg());
    videoModel.setVideoName(favoriteModel.getVideoName());
    videoModel.setVideoPath(favoriteModel.getVideoPath());
    videoModel.setSource(favoriteModel.getSource());
    videoModel.setVr(favoriteModel.getVr());
    videoModel.setDuration(favoriteModel.getDuration());
    videoModel.setYear(favoriteModel.getYear());
    videoModel.setDirector(favoriteModel.getDirector());
    videoModel.setClazz(favoriteModel.getClazz());
    videoModel.setCountry(favoriteModel.getCountry());
    videoModel.setUpdateRate(favoriteModel.getUpdateRate());
    videoModel.setTotalEpisode(favoriteModel.getTotalEpisode());
    videoModel.setCurrentUpdateEpisode(favoriteModel.getCurrentUpdateEpisode());
    videoModel.setScore(favoriteModel.getScore());
    videoModel.setWriter(favoriteModel.getWriter());
    videoModel.setStar(favoriteModel.getStar());
    return videoModel;
  }

  /**
   * Builds a favorite record the same way convert builds a history record, except that the TV id,
   * web path, local path order applies to every type, LocalVideo included.
   */
  public static FavoriteModel convertVideoModel2FavoriteModel(VideoModel videoModel) {
    VideoType videoType = videoModel.getVideoType();
    if (videoType == VideoType.Episode) {
      //收藏的电影集，转为电影
      videoType = VideoType.Movie;
    }
    FavoriteModel favoriteModel = new FavoriteModel(videoType);
    favoriteModel.set_id(videoModel.get_id());
    favoriteModel.setVideoImg(videoModel.getVideoImg());
    favoriteModel.setVideoName(TextUtils.isEmpty(videoModel.getWebVideoName()) ? videoModel.getVideoName() : videoModel.getWebVideoName());
    if (!TextUtils.isEmpty(videoModel.getVideoTvId())) {
      favoriteModel.setVideoPath(videoModel.getVideoTvId());
    } else if (!TextUtils.isEmpty(videoModel.getWebVideoPath())) {
      favoriteModel.setVideoPath(videoModel.getWebVideoPath());
    } else {
      favoriteModel.setVideoPath(videoModel.getVideoPath());
    }
    favoriteModel.setSource(videoModel.getSource());
    favoriteModel.setVr(videoModel.getVr());
    favoriteModel.setDuration(videoModel.getDuration());
    favoriteModel.setYear(videoModel.getYear());
    favoriteModel.setDirector(videoModel.getDirector());
    favoriteModel.setClazz(videoModel.getClazz());
    favoriteModel.setCountry(videoModel.getCountry());
    favoriteModel.setUpdateRate(videoModel.getUpdateRate());
    favoriteModel.setTotalEpisode(videoModel.getTotalEpisode());
    favoriteModel.setCurrentUpdateEpisode(videoModel.getCurrentUpdateEpisode());
    favoriteModel.setScore(videoModel.getScore());
    favoriteModel.setWriter(videoModel.getWriter());
    favoriteModel.setStar(videoModel.getStar());
    return favoriteModel;
  }
}
