/*
 * Static helpers that start playback, decide on and queue downloads, save watch history and
 * favorites, and share videos. Playback starts PlayerActivityV2 through an Intent carrying either
 * one VideoModel or a list with a start index. Download decisions read two PreferenceStore
 * switches and look up existing tasks in DownloadManager2 by a key built from the download URL.
 * History and favorite writes convert the model, pick a style code from its video type, then
 * update the in-memory cache and the database table on a ThreadManager pool thread.
 */
package com.lanveto.config;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.lanveto.databases.FavoriteTable;
import com.lanveto.databases.PlayHistoryTable;
import com.lanveto.download.DownloadManager2;
import com.lanveto.download.task.DownloadTask;
import com.lanveto.download.task.TorrentFile;
import com.lanveto.download.task.VideoObject;
import com.lanveto.player.model.ConvertModelTools;
import com.lanveto.player.model.FavoriteModel;
import com.lanveto.player.model.PlayHistoryModel;
import com.lanveto.player.model.VideoModel;
import com.lanveto.player.model.VideoType;
import com.lanveto.sniffer.TorrentPlayer;
import com.lanveto.stats.AnalyticsHelper;
import com.lanveto.stats.StatisticsReporter;
import com.lanveto.util.AppGlobals;
import com.lanveto.util.M3u8Utils;
import com.lanveto.util.PreferenceStore;
import com.lanveto.util.ThreadManager;
import com.lanveto.utorrent.R;
import com.daldevik.simpleplayer.PlayData;
import com.daldevik.simpleplayer.PlayerActivityV2;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class PlaybackHelper {

    /**
     * 下载权限：0 不允许下载，1 可以下载，2 已有下载任务
     */
    public static int getDownloadPermission(PlayData playData) {
        // Starts at 2, so an allowed video whose task already exists keeps that value. For
        // example, a partner-web video with its switch on returns 2 when a task exists and 1 when
        // none does.
        int downloadPermission = 2;
        if (playData != null && playData.getCurrentVideo() != null) {
            VideoModel model = playData.getCurrentVideo();
            // Local files and torrents are never downloadable here, whatever the preferences say.
            if (model.getVideoType() == VideoType.LocalVideo || model.getVideoType() == VideoType.Torrent) {
                // 不允许下载
                downloadPermission = 0;
            } else if (model.getVideoType() == VideoType.YouTubeVideo) {
                // A missing preference counts as allowed; the same holds for the partner-web
                // switch below.
                if (PreferenceStore.getInstance().getBoolean("isAllowDownloadYouTube", true)) {
                    if (!hasDownloadTask(playData)) {
                        downloadPermission = 1;
                    }
                } else {
                    // 暂时不支持YOUTUBE 下载
                    downloadPermission = 0;
                }
            } else { // 非youtube下载限制
                if (PreferenceStore.getInstance().getBoolean("isAllowDownloadPartnerWeb", true)) {
                    if (!hasDownloadTask(playData)) {
                        downloadPermission = 1;
                    }
                } else {
                    downloadPermission = 0;
                }
            }
        } else {
            // No play data or no current video means nothing can be downloaded.
            downloadPermission = 0;
        }
        return downloadPermission;
    }

    private static boolean hasDownloadTask(PlayData playData) {
        if (playData != null && playData.getCurrentVideo() != null) {
            // Keyed by the URL it downloads, as prepareDownload keys it: a YouTube video by its play
            // result's URI, which it has only once it plays, any other by its path.
            VideoObject object = new VideoObject();
            if (playData.getCurrentVideo().getVideoType() == VideoType.YouTubeVideo) {
                // Before the play result exists, albumId stays null for a YouTube video.
                object.albumId = playData.getPlayResult() != null ? playData.getPlayResult().getUriStr() : null;
            } else {
                object.albumId = playData.getCurrentVideo().getVideoPath();
            }
            String key = object.buildKey();
            if (DownloadManager2.getInstance().getDownloadController().findTask(key) != null) {
                return true;
            }
        }
        return false;
    }


    /**
     * 播放已下载的文件
     */
    public static void playDownloadedItem(Activity activity, TorrentFile torrentFile, DownloadTask task) {
        VideoModel model = new VideoModel(VideoType.LocalVideo);
        // The file's path relative to the save directory also serves as the displayed name.
        model.setVideoName(torrentFile.path);
        // Appends a missing trailing slash to task.saveDir itself, so the task keeps the change.
        // For example, saveDir "/data/dl" and path "a/b.mp4" give "/data/dl/a/b.mp4".
        if (!task.saveDir.endsWith("/")) {
            task.saveDir = task.saveDir + "/";
        }
        model.setVideoPath(task.saveDir + torrentFile.path);
        model.setSource(task.imageUrl);
        PlaybackHelper.playVideo(activity, model);
    }


    public static void playVideo(Activity activity, VideoModel model) {
        Intent launchIntent = new Intent(activity, PlayerActivityV2.class);
        // A single model goes in the playParams extra; playVideoList uses its own two extras
        // instead.
        launchIntent.putExtra("playParams", model);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(launchIntent);

        // Logs one analytics event for local videos and a different one for every other type.
        if (model.getVideoType() == VideoType.LocalVideo) {
            AnalyticsHelper.logEvent("\u70b9\u51fb\u672c\u5730\u64ad\u653e");
        } else {
            AnalyticsHelper.logEvent("\u70b9\u51fb\u5728\u7ebf\u64ad\u653e");
        }
    }

    /**
     * 根据播放参数构建下载对象
     */
    public static void prepareDownload(Activity activity, PlayData playData) {
        // Returns without doing anything when there is no play data or no current video.
        if (playData == null || playData.getCurrentVideo() == null) {
            return;
        }
        VideoModel model = playData.getCurrentVideo();

        VideoObject object = new VideoObject();

        // For YouTube, the URL to download is the play result's URI and the video path holds the
        // YouTube id, so a play result must already exist.
        if (model.getVideoType() == VideoType.YouTubeVideo) {
            object.downloadPath = playData.getPlayResult().getUriStr();
            object.youTubeVid = model.getVideoPath();
        } else {
            String videoUrl = model.getVideoPath();
            // M3U8 URLs get the tag "m3u8" in extraDescribeParams; other URLs leave it unset.
            if (M3u8Utils.isM3u8(videoUrl)) {
                object.extraDescribeParams = "m3u8";
            }
            object.downloadPath = videoUrl;
        }

        object.img = model.getVideoImg();
        object.webUrl = model.getSource();
        object.source = model.getWebVideoPath();

        // A webUrl of "auto" in any letter case is replaced by the host of the source URL; if
        // either field is empty, both stay as they are. Locale.ENGLISH keeps the case folding the
        // same on every device locale.
        if (!TextUtils.isEmpty(object.source) && !TextUtils.isEmpty(object.webUrl)
                && TextUtils.equals(object.webUrl.toLowerCase(Locale.ENGLISH), "auto")) {
            Uri uri = Uri.parse(object.source);
            object.webUrl = uri.getHost();
        }
        // The title and the details title both take the play data's title.
        object.title = object.detailsTitle = playData.getVideoTitle();
        // Keyed by the URL it downloads, so the same video is added once.
        object.albumId = object.downloadPath;
        new TorrentPlayer().addDownloadTask(activity, object, null);
    }

    public static void playVideoList(Activity activity, List<VideoModel> playDataList, int index) {
        Intent launchIntent = new Intent(activity, PlayerActivityV2.class);
        // The cast means the list must be a serializable List such as ArrayList, and its models
        // must also serialize to travel in the Intent.
        launchIntent.putExtra("playParamsList", (Serializable) playDataList);
        launchIntent.putExtra("playParamsListIndex", index);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(launchIntent);
        // Always logs the same event playVideo logs for local videos, whatever types the list
        // holds.
        AnalyticsHelper.logEvent("\u70b9\u51fb\u672c\u5730\u64ad\u653e");
    }

    /**
     * 保存浏览记录
     */
    public static void saveWatchHistory(VideoModel model, int progress) {
        if (model == null) {
            return;
        }

        final PlayHistoryModel historyModel = ConvertModelTools.convert(model);
        // The caller's progress value is stored unchanged as the watch time.
        historyModel.setWatchTime(progress);
        // Style codes by type are LocalVideo -1, Movie 1, PartnerWeb 2 and YouTubeVideo 3. Any
        // other type, Torrent among them, returns here and is not saved.
        if (historyModel.getVideoType() == VideoType.LocalVideo) {
            historyModel.setStyle(-1);
        } else if (historyModel.getVideoType() == VideoType.YouTubeVideo) {
            historyModel.setStyle(3);
        } else if (historyModel.getVideoType() == VideoType.PartnerWeb) {
            historyModel.setStyle(2);
        } else if (historyModel.getVideoType() == VideoType.Movie) {
            historyModel.setStyle(1);
        } else {
            return;
        }

        // The model is converted on the caller's thread. The cache put and the table insert run
        // later on a pool thread, cache first, so a lookup can find the entry before the insert
        // finishes.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ThreadManager.lowerThreadPriority();

                // 内存级
                PlayHistoryCache.getInstance().put(historyModel);

                // 文件级
                PlayHistoryTable table = new PlayHistoryTable(AppGlobals.getAppContext());
                table.insertItem(historyModel);
            }
        });
    }

    /**
     * 更新收藏
     */
    public static void updateFavorite(VideoModel model, final boolean favorite) {
        // Local videos are never favorited or unfavorited, so the style chain below has no local
        // case.
        if (model == null || model.getVideoType() == VideoType.LocalVideo) {
            return;
        }
        final FavoriteModel favoriteModel = ConvertModelTools.convertVideoModel2FavoriteModel(model);
        // Uses the same codes as watch history without the local one. Any other type returns with
        // nothing changed or reported.
        if (favoriteModel.getVideoType() == VideoType.YouTubeVideo) {
            favoriteModel.setStyle(3);
        } else if (favoriteModel.getVideoType() == VideoType.PartnerWeb) {
            favoriteModel.setStyle(2);
        } else if (favoriteModel.getVideoType() == VideoType.Movie) {
            favoriteModel.setStyle(1);
        } else {
            return;
        }
        // The load report is sent only when favoriting, on the caller's thread, before the
        // background write.
        if (favorite) {
            StatisticsReporter.getInstance().reportLoad(model.getVideoTvId(), model.getStatisticFromSource());
        }

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ThreadManager.lowerThreadPriority();

                FavoriteTable table = new FavoriteTable(AppGlobals.getAppContext());
                // The cache and the table change in the same task. remove matches by the favorite
                // model's equals, not by path.
                if (favorite) {
                    FavoriteCache.getInstance().put(favoriteModel);
                    table.insertItem(favoriteModel);
                } else {
                    FavoriteCache.getInstance().remove(favoriteModel);
                    table.deleteItem(favoriteModel);
                }
            }
        });
    }

    /**
     * 验证是否支持TS
     *
     * @return 是否支持TS;
     */
    public static boolean isTsSupported() {
        // True only on API 16 or later, when checkPhoneIsSupportTs is not -1 and
        // checkPhoneIsSupportTsTryTime is at most 3. Missing keys read as 0, so an unchecked
        // device counts as supported, while a try count of 4 returns false.
        return Build.VERSION.SDK_INT >= 16
                && PreferenceStore.getInstance().getInt("checkPhoneIsSupportTs", 0) != -1
                && PreferenceStore.getInstance().getInt("checkPhoneIsSupportTsTryTime", 0) <= 3;
    }

    /**
     * 分享视频
     */
    public static void shareVideo(Activity activity, VideoModel model) {
        if (activity == null || model == null) {
            return;
        }
        // Local videos and torrents share the file itself as a video stream; a torrent uses its
        // local path.
        if (model.getVideoType() == VideoType.LocalVideo || model.getVideoType() == VideoType.Torrent) {
            String path;
            if (model.getVideoType() == VideoType.LocalVideo) {
                path = model.getVideoPath();
            } else {
                path = model.getTorrentLocalPath();
            }
            // 分享本地文件
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.er)));
        } else {
            String url;
            // The shared link is the web URI when it is set. Otherwise a YouTube video gets a
            // watch URL built from its video path, which holds the id, and any other video shares
            // its raw video path.
            if (!TextUtils.isEmpty(model.getWebUri())) {
                url = model.getWebUri();
            } else if (model.getVideoType() == VideoType.YouTubeVideo) {
                url = "https://m.youtube.com/watch?v=" + model.getVideoPath();
            } else {
                url = model.getVideoPath();
            }

            // Only this branch reports play start; sharing a file reports nothing.
            StatisticsReporter.getInstance().reportPlayStart(model.getVideoTvId(), model.getStatisticFromSource());

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.er)));
        }
    }
}
