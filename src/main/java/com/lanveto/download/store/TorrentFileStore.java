/*
 * Stores a torrent's chosen files per album through the shared DownloadRecordOperator, which
 * SelectionStoreHolder.init must have set.
 */
package com.lanveto.download.store;

import com.lanveto.download.storage.SelectionStoreHolder;
import com.lanveto.download.task.TorrentFile;

import java.util.List;

/**
 * The files chosen from a torrent, stored per album id in download.db.
 */
public class TorrentFileStore {
    public static TorrentFileStore instance = new TorrentFileStore();

    /**
     * Replaces the stored files of the album with the given ones.
     */
    public void updateOrAdd(String albumId, List<TorrentFile> files) {
        // Deleting first makes this a replace: files missing from the new list do not remain.
        SelectionStoreHolder.recordOperator.deleteTorrents(albumId);
        SelectionStoreHolder.recordOperator.insertTorrents(albumId, files);
    }
}
