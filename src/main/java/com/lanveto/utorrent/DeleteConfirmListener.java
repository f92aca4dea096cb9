/*
 * Handles the confirm click of a delete dialog. It deletes the tasks selected in a
 * finished-downloads fragment's adapter, and it removes their local files as well when the stored
 * flag says so.
 */
package com.lanveto.utorrent;

import android.content.DialogInterface;

import com.lanveto.download.DownloadManager2;
import com.lanveto.download.controller.SimpleListener;
import com.lanveto.util.PreferenceStore;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
  final DownloadFinishFragment fragment;

  DeleteConfirmListener(DownloadFinishFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    // Defaults to true, so files are removed when the flag was never set.
    final boolean alsoDeleteFiles = PreferenceStore.getInstance().getBoolean("downfinish_delete_local", true);
    DownloadManager2.getInstance().getDownloadController()
      .deleteTasks(fragment.adapter.getSelectedItems(), new SimpleListener() {
        @Override
        public void onReady() {
          // Runs once the controller is ready. It leaves edit mode and reloads, so the list drops
          // the deleted tasks.
          fragment.setEditMode(false);
          fragment.startLoading();
        }
      }, alsoDeleteFiles);
    // the choice goes back to its default after each delete
    PreferenceStore.getInstance().setBoolean("downfinish_delete_local", true);
  }
}
