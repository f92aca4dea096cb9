/*
 * List adapter for a torrent's files that also manages which files are selected for download.
 * TorrentLoader fills the selection through addSelected, and DetailFragment's updateHandler sets
 * the file list through setTorrent. toggleSelected changes the selection when the user taps a file
 * and pushes it back to the task: it rewrites an unfinished task's index list and size, or deletes
 * a finished task and adds it again with the new files. It then stores the selection under the
 * task's albumId and asks the fragment to refresh the progress and play icon.
 */
package com.lanveto.player.detail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.lanveto.download.DownloadManager2;
import com.lanveto.download.controller.SimpleListener;
import com.lanveto.download.item.TaskState;
import com.lanveto.download.dialog.BtDownloadManager;
import com.lanveto.download.task.DownloadTask;
import com.lanveto.download.task.TorrentFile;
import com.lanveto.download.task.TorrentInfo;
import com.lanveto.utorrent.R;
import com.daldevik.helper.Logger;

import java.util.ArrayList;
import java.util.List;

class TorrentAdapter extends BaseAdapter {

    Activity context;
    private List<TorrentFile> items;
    /**
     * Shared by reference with each row holder in getView and returned as is by getSelectedItems,
     * so changes here show up in the next bind.
     */
    List<TorrentFile> selectedItems;

    public TorrentAdapter(Activity context, DetailFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.items = new ArrayList<TorrentFile>();
        this.selectedItems = new ArrayList<>();
    }

    /**
     * Adds, for each selected file, getPercent() percent of its size to a total that starts at -1,
     * with a cast to long at each step; e.g. one 2000-byte file at 50% gives 999. An empty
     * selection returns -1.
     */
    private long computeTotalSize() {

        long totalSize = -1;
        for (TorrentFile info : selectedItems) {

            double fileSize = info.fileSize;
            totalSize = (long) (info.getPercent() * fileSize / 100.0 + totalSize);

        }

        return totalSize;
    }

    public List<TorrentFile> getItems() {
        return items;
    }

    public void setTorrent(TorrentInfo torrent) {
        this.torrent = torrent;
        Logger.debug("DetailFragment", " setDatas : " + torrent.toString());
        // The adapter keeps the torrent's own list rather than a copy, so applySelectedItems
        // writes progress straight into these items.
        this.items = torrent.files;
        notifyDataSetChanged();
    }


    /**
     * Skips null and files already selected, so loading twice adds no duplicates.
     */
    public void addSelected(TorrentFile file) {
        if (file != null && !selectedItems.contains(file)) {
            selectedItems.add(file);
        }
    }

    public List<TorrentFile> getSelectedItems() {
        return selectedItems;
    }


    /**
     * Returns true when the file ends up selected, or when removing it is refused because it is
     * the only selected file; returns false when it was removed or is null.
     */
    public boolean toggleSelected(final TorrentFile file) {
        boolean toReturn = true;
        if (file != null) {
            toReturn = true;
            if (selectedItems.contains(file)) {
                if (selectedItems.size() <= 1) {
                    toReturn = true;
                    Toast.makeText(context, R.string.i8, Toast.LENGTH_SHORT).show();
                    return toReturn;
                }
                selectedItems.remove(file);
                toReturn = false;
            } else {
                selectedItems.add(file);
            }
            notifyDataSetChanged();

            // For an unfinished task, the stored index list and total size follow the new
            // selection. A finished task is removed and added again with the new selection.
            if (fragment.task.state !=null) {
                if (fragment.task.state != TaskState.FINISHED) {

                    // The index list and total size follow the new selection; e.g. selected files
                    // of 100 and 250 bytes give a totalSize of 350.
                    String infoUrl = TorrentInfo.joinIndexes(selectedItems);

                    int size = selectedItems.size();
                    long totalSize = 0;
                    for (int i = 0; i < size; i++) {
                        totalSize += selectedItems.get(i).fileSize;

                    }
                    fragment.task.totalSize = totalSize;
                    fragment.task.infoUrl = infoUrl;
                    BtDownloadManager.getInstance().changeChildDownload(fragment.task.albumId, infoUrl);

                    long total = computeTotalSize();
                    Logger.debug("DetailFragment", "toggleSelected : " + fragment.task.resultCode + " : " + total);

                    // The derived amount is passed as an explicit progress, so the size text uses
                    // it instead of the task's downloaded size.
                    fragment.updateProgress(fragment.task, total);
                } else {
                    List<DownloadTask> updates = new ArrayList<>();
                    updates.add(fragment.task);
                    DownloadManager2.getInstance().getDownloadController().deleteTasks(updates, new SimpleListener() {
                                @Override
                                public void onReady() {
                                    List<TorrentFile> items = new ArrayList<TorrentFile>();
                                    // The selection is copied before the tasks are re-added, so
                                    // later toggles do not alter the list handed to
                                    // addTorrentTasks.
                                    items.addAll(selectedItems);
                                    DownloadManager2.getInstance().getDownloadController().loadDownloadList();

                                    fragment.addTorrentTasks(torrent, items);
                                }
                            }
                            , false);
                }

            } else {
                Logger.debug("DetailFragment", " toggleSelected status ERROR");
            }
            fragment.setPlayIcon(TorrentInfo.containsVideo(selectedItems));

            // Replaces the stored selection for this albumId by deleting the old rows before
            // inserting the current ones.
            fragment.selectionStore.deleteTorrents(fragment.task.albumId);
            fragment.selectionStore.insertTorrents(fragment.task.albumId, selectedItems);

        } else {
            toReturn = false;
        }
        return toReturn;
    }


    @Override
    public int getCount() {

        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A holder is created and bound to its views only for newly inflated rows; recycled rows
        // reuse their tag and are rebound to the item and selection on every call.
        if (convertView == null) {
            row = View.inflate(context, R.layout.an, null);
            DownloadItemHolder holder = new DownloadItemHolder(TorrentAdapter.this);
            holder.bindViews(position, row);
            row.setTag(holder);
        }
        ((DownloadItemHolder) row.getTag()).bind(items.get(position), selectedItems);
        return row;
    }

    DetailFragment fragment;
    TorrentInfo torrent;
}
