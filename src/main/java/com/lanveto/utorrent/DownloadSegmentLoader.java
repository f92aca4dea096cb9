/*
 * Parses a download task's torrent, keeps only the files whose path passes
 * FileTypeUtil.isSupportedFile and whose index appears in the task's infoUrl index list, and sets
 * each kept file's progress from the length recorded for it in webUrl. run does all of this and
 * then posts the filtered TorrentInfo through the given Handler, so host.onTaskInfoReceived runs
 * on that handler's thread rather than on whichever thread ran this Runnable.
 */
package com.lanveto.utorrent;

import android.os.Handler;
import android.text.TextUtils;

import com.lanveto.download.task.DownloadTask;
import com.lanveto.download.task.TorrentFile;
import com.lanveto.download.task.TorrentInfo;
import com.daldevik.helper.FileTypeUtil;
import com.daldevik.helper.Logger;

import java.util.ArrayList;
import java.util.List;

public class DownloadSegmentLoader implements Runnable {
    final DownloadingFragment host;
    DownloadTask task;
    private Handler handler;

    public DownloadSegmentLoader(DownloadingFragment host,DownloadTask task, Handler handler) {
        this.host = host;
        this.task = task;
        this.handler = handler;
    }

    // webUrl holds "<prefix>:<index>,<length>;<index>,<length>;..."
    private long getSegmentLength(DownloadTask task, final int index) {
        // Returns 0 when webUrl is empty or when no entry matches. Example: webUrl
        // "p:3,500;7,1200" with index 7 splits to "3,500" and "7,1200", and the second entry
        // yields 1200.
        if (TextUtils.isEmpty(task.webUrl)) {
            return 0;
        }

        // Only the text between the first and second colon is read; "x:" has no entries yet.
        String info = task.webUrl.split(":", -1)[1];
        String details[] = info.split(";");
        Logger.error("DownloadMgrFragment", task.infoUrl + " onBindView length : " + task.webUrl);
        for (int i=0; i<details.length; i++) {
            String detail[]=details[i].split(",");
            // Entries with a missing or empty part, such as a trailing "5," or an empty piece
            // between two semicolons, are skipped instead of being parsed.
            if(detail.length < 2 || TextUtils.isEmpty(detail[0]) || TextUtils.isEmpty(detail[1])){
                continue;
            }
            long segIndex = Long.valueOf(detail[0]);
            long segLength = Long.valueOf(detail[1]);
            // The stored index is narrowed to int before it is compared with the file index.
            if ((int)segIndex == index) {
                return segLength;
            }
        }

        return 0;
    }

    /**
     * Returns null, not an empty list, for a null or empty file list, so run then stores null in
     * torrentInfo.files. Matching TorrentFile objects are updated in place: their progress is
     * overwritten with the webUrl length before they are added.
     */
    private List<TorrentFile> filterSegments(List<TorrentFile> info, int[] fileIndexes) {
        if (info == null || info.isEmpty()) {
            return null;
        }

        List<TorrentFile> files = new ArrayList<TorrentFile>();
        int len = info.size();
        for (int i=0; i<len; i++) {
            TorrentFile f = info.get(i);
            if (FileTypeUtil.isSupportedFile(f.path)
                    && containsIndex(fileIndexes, f.index)) {
                f.progress = getSegmentLength(task, f.index);
                files.add(f);
            }
        }

        return files;
    }

    /**
     * Linear scan; with no match, or with an empty array, it returns false.
     */
    private boolean containsIndex(int[] arr, int val) {
        boolean b = false;
        for (int item : arr) {
            if (item == val) {
                b = true;
                break;
            }
        }

        return b;
    }

    @Override
    public void run() {
        // If parsing fails or the task has no index list, nothing is posted and the host is never
        // called back.
        final TorrentInfo torrentInfo = TorrentInfo.parse(task.url);
        if (torrentInfo == null || TextUtils.isEmpty(task.infoUrl)) {
            return;
        }

        // infoUrl holds semicolon-separated file indexes. For example, "0;;2" gives {0, -1, 2},
        // because empty pieces become -1 and are not parsed.
        String[] indexTexts = task.infoUrl.split(";");
        int[] fileIndexes = new int[indexTexts.length];
        for (int i=0; i<fileIndexes.length; i++) {
            if (TextUtils.isEmpty(indexTexts[i])) {
                fileIndexes[i] = -1;
                continue;
            }
            fileIndexes[i] = Integer.parseInt(indexTexts[i]);
        }
        torrentInfo.files = filterSegments(torrentInfo.files, fileIndexes);

        // Only the handler call touches the host; everything above runs on the caller's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                host.onTaskInfoReceived(task, torrentInfo);
            }
        });
    }
}
