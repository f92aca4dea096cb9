/*
 * Reloads the finished-downloads list. It fetches unfinished and finished tasks from the download
 * controller and parses torrent info for each finished task. It then posts the list, empty-state
 * and badge-count updates to the list view.
 */
package com.lanveto.utorrent;

import android.view.View;

import com.lanveto.download.DownloadManager2;
import com.lanveto.download.task.DownloadTask;
import com.lanveto.download.task.TorrentInfo;

import java.util.List;

class RefreshRunnable implements Runnable{
  final DownloadFinishFragment fragment;

  RefreshRunnable(DownloadFinishFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    final List<DownloadTask> running = DownloadManager2.getInstance().getDownloadController().getUnfinishedTasks();
    final List<DownloadTask> finished = DownloadManager2.getInstance().getDownloadController().getFinishedTasks();

    // Parsing happens inside run, before the post, so the posted block only applies the results.
    for (final DownloadTask item : finished) {
      item.torrentInfo = TorrentInfo.parse(item.url);
    }

    // View.post queues the block on the view's UI thread, where views may be changed.
    fragment.listView.post(new Runnable() {
      @Override
      public void run() {
        fragment.adapter.setItems(finished);
        // The status view shows only when there are zero finished tasks.
        fragment.statusView.setVisibility(finished.isEmpty() ? View.VISIBLE : View.GONE);
        fragment.updateCounts(running.size(), finished.size());
      }
    });
  }
}
