/*
 * Starts playback of a file inside a torrent and queues torrent downloads. playTorrentVideo turns
 * the torrent and file into a torrent-type VideoModel whose video path encodes the hash and the
 * file index, then hands it to PlaybackHelper; removeOtherTasksAndPlay pauses each listed download
 * task first. addTorrentTasks packs a copy of the torrent with the chosen files into a VideoObject
 * and passes it to addDownloadTask. addDownloadTask refuses a task whose key the download
 * controller already has and otherwise submits it asynchronously.
 */
package com.lanveto.sniffer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lanveto.config.PlaybackHelper;
import com.lanveto.download.DownloadManager2;
import com.lanveto.download.controller.TaskListCallback;
import com.lanveto.download.dialog.CollectionUtils;
import com.lanveto.download.dialog.DownloadUtil;
import com.lanveto.download.dialog.FileUtil;
import com.lanveto.download.task.DownloadTask;
import com.lanveto.download.task.TorrentFile;
import com.lanveto.download.task.TorrentInfo;
import com.lanveto.download.task.VideoObject;
import com.lanveto.player.model.VideoModel;
import com.lanveto.player.model.VideoType;
import com.lanveto.stats.AnalyticsHelper;
import com.lanveto.util.AppGlobals;
import com.lanveto.utorrent.R;
import com.daldevik.helper.Logger;

import java.util.ArrayList;
import java.util.List;

public class TorrentPlayer {
    /**
     * Bound to the main looper so addDownloadTask can post its duplicate-task toast from any
     * thread; this instance is passed as both the weakly held owner and the strongly held player.
     */
    private Handler handler = new TorrentPlayerHandler(this, this, Looper.getMainLooper());

    public static void removeOtherTasksAndPlay(Activity act, DownloadTask task, TorrentInfo torrent, TorrentFile file) {
        Iterable<DownloadTask> tasks = DownloadManager2.getInstance().getDownloadController().loadDownloadList();
        for (DownloadTask t : tasks) {
            // Each listed task is paused, the one matching task included; saveFile is false for
            // that one, judged by equal hashCode, and whenever t or task is null.
            boolean saveFile = t != null && task != null && t.hashCode() != task.hashCode();

            DownloadManager2.getInstance().getDownloadController().pauseDownloadTask(t, saveFile);
        }

        playTorrentVideo(act, torrent, file);
    }

    //播放Torrent
    public static void playTorrentVideo(Activity act, TorrentInfo torrent, TorrentFile file) {

        // Returns without playing when the activity is gone or finishing, or when the torrent or
        // file is missing.
        if (act == null || act.isFinishing() ||
                torrent == null || file == null) {
            return;
        }

        VideoModel model = new VideoModel(VideoType.Torrent);
        model.setTorrentPlayIndex(file.index);
        model.setTorrentHash(torrent.hash);
        model.setTorrentSaveDir(DownloadUtil.getDownloadDirectory(AppGlobals.getAppContext(), torrent.getRootName()));
        model.setTorrentLocalPath(torrent.path);
        String name = FileUtil.extractFileNameWithoutExt(file.path);
        model.setVideoName(name);
        // The extension is the text after the last dot, so with path a.mkv, hash abc and index 3
        // the url is bt_url-abc-3.mkv; a path with no dot yields the whole path, since lastIndexOf
        // returns -1.
        String extName = file.path.substring(file.path.lastIndexOf(".")+1);
        String url = "bt_url-"+torrent.hash + "-" + file.index +"."+extName;
        model.setVideoPath(url);
        Logger.debug("ThirdPartPlayerController", "url = " + url);
        PlaybackHelper.playVideo(act, model);
    }

    public boolean addTorrentTasks(final Activity activity, TorrentInfo torrentInfo, List<TorrentFile> files, String source) {
        return addTorrentTasks(activity, torrentInfo, files, source, null);
    }

    /**
     * Returns true only when the task was submitted; it returns false for a null activity or
     * torrent, an empty file list, or a task that is already present.
     */
    public boolean addTorrentTasks(final Activity activity, TorrentInfo torrentInfo, List<TorrentFile> files, String source, final TaskListCallback listener) {
        if (activity != null && torrentInfo != null && !CollectionUtils.isEmpty(files)) {
            VideoObject video = new VideoObject();
            video.downloadWay = 2;

            // Files are set on a copy and in a new list, so the caller's torrentInfo keeps its own
            // files field and later edits to files do not reach the task.
            TorrentInfo torrent = new TorrentInfo(torrentInfo);
            torrent.files = new ArrayList<>(files);

            video.torrentInfo = torrent;
            video.source = source;
            video.tvId = video.albumId = torrent.hash;
            video.title = video.detailsTitle = torrentInfo.getRootName();

            boolean added = addDownloadTask(activity, video, new TaskListCallback() {
                @Override
                public void onTasksLoaded(List<DownloadTask> models) {
                    if (listener != null) {
                        listener.onTasksLoaded(models);
                    }

                    // The caller's listener runs first; the toast appears only when the controller
                    // reports at least one task.
                    if (!CollectionUtils.isEmpty(models)) {
                        Toast.makeText(AppGlobals.getAppContext(), R.string.bp, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return added;
        }
        return false;
    }

    public boolean addDownloadTask(final Activity act, final VideoObject video, final TaskListCallback listener) {
        if (video != null) {
            Logger.debug("ThirdPartPlayerController", "add download task:" + video);
            String key = video.buildKey();
            DownloadTask downloadTask = DownloadManager2.getInstance().getDownloadController().findTask(key);

            if (downloadTask != null) {
                //已添加
                if (Looper.getMainLooper() != Looper.myLooper()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(act, R.string.bq, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(act, R.string.bq, Toast.LENGTH_SHORT).show();
                }
                return false;
            } else {
                AnalyticsHelper.logEvent("添加下载");
                List<VideoObject> videoList = new ArrayList<VideoObject>();
                videoList.add(video);

                // True means only that the request was handed to the controller; listener goes
                // with it to receive the loaded tasks.
                DownloadManager2.getInstance().getDownloadController().addDownloadTasksAsync(act, videoList, listener);
                return true;
            }
        }
        return false;
    }
}
