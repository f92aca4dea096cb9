/*
 * Background job that builds the file list for a task's torrent and reports it to the UI thread.
 * run parses the torrent from task.url and reads the selected indexes from the ';'-separated
 * task.infoUrl, where an empty entry becomes -1. filterItems keeps every file in order, marks the
 * selected ones on the adapter and sets their progress, and the result is sent as message 1 to the
 * given handler. Nothing is sent when parsing fails, infoUrl is empty or the torrent has no files.
 */
package com.lanveto.player.detail;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lanveto.download.task.DownloadTask;
import com.lanveto.download.task.TorrentFile;
import com.lanveto.download.task.TorrentInfo;
import com.daldevik.helper.Logger;

import java.util.ArrayList;
import java.util.List;

class TorrentLoader implements Runnable {
    private TorrentAdapter adapter;
    private DownloadTask task;
    private Handler handler;
    private int mode;


    public TorrentLoader(TorrentAdapter adapter, DownloadTask task, Handler handler, int mode) {
        this.adapter = adapter;
        this.task = task;
        this.handler = handler;
        this.mode = mode;
    }


    /**
     * Reads the same "prefix:index,value;..." format as DetailFragment.applySelectedItems and
     * returns the value for the given file index, or 0 when webUrl is empty or no entry matches.
     */
    private long findSelectedValue(DownloadTask task, int id) {
        if (TextUtils.isEmpty(task.webUrl))
            return 0;
        String[] entries = task.webUrl.split(":")[1].split(";");

        Logger.debug("DetailFragment", task.infoUrl + " onBindView length : " + task.webUrl);
        String[] pair;
        for (int i = 0; i < entries.length; i++) {
            pair = entries[i].split(",");
            if (TextUtils.isEmpty(pair[0]) || TextUtils.isEmpty(pair[1]))
                continue;
            long index = Long.valueOf(pair[0]);
            long selected = Long.valueOf(pair[1]);
            if ((int) index == id) {
                return selected;
            }

        }
        return 0;
    }


    private boolean containsId(int[] ids, int id) {
        boolean res = false;
        for (int i : ids)
            if (i == id) {
                res = true;
                break;
            }
        return res;
    }


    /**
     * Returns null for a null or empty list; otherwise all files come back and only those whose
     * index is in selectedId are marked and given a progress.
     */
    private List<TorrentFile> filterItems(List<TorrentFile> torrentItems, int[] selectedId) {
        List<TorrentFile> toReturn = null;
        if (torrentItems == null || torrentItems.isEmpty()) {

        } else {
            toReturn = new ArrayList<>();
            int size = torrentItems.size();
            for (int i = 0; i < size; i++) {
                TorrentFile info = torrentItems.get(i);
                if (containsId(selectedId, info.index)) {
                    if (mode == 1) {
                        // Mode 1, the fragment's default tab 1, sets each selected file's progress
                        // to a fixed 1000 instead of reading the stored values.
                        info.progress = 1000;
                    } else {
                        info.progress = findSelectedValue(task, info.index);
                    }
                    adapter.addSelected(info);
                }
                toReturn.add(info);
            }

        }
        return toReturn;

    }


    @Override
    public void run() {
        TorrentInfo torrentInfo = TorrentInfo.parse(task.url);
        if (torrentInfo == null || TextUtils.isEmpty(task.infoUrl)) {
            Logger.debug("DetailFragment", " torrentItems NULL");
            return;
        }

        String[] arr = task.infoUrl.split(";");
        int[] selectedId = new int[arr.length];
        for (int i = 0; i < selectedId.length; i++) {
            if (TextUtils.isEmpty(arr[i])) {
                selectedId[i] = -1;

            } else {
                // A non-numeric entry throws NumberFormatException on the worker thread, and then
                // no message is sent.
                selectedId[i] = Integer.parseInt(arr[i]);

            }

        }

        Logger.debug("DetailFragment", " torrentItems ： " + torrentInfo.files.size());
        List<TorrentFile> selectedItems = filterItems(torrentInfo.files, selectedId);

        if (selectedItems == null || selectedItems.isEmpty()) {
            Logger.debug("DetailFragment", " torrentItems NULL");
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = 1;
        // The parsed info's file list is swapped for the processed list before it is handed to the
        // handler.
        torrentInfo.files = selectedItems;
        msg.obj = torrentInfo;
        handler.sendMessage(msg);
    }


}
