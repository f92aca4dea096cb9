/*
 * Dismiss listener holding a finished-downloads fragment. Dismissing the dialog takes no action.
 */
package com.lanveto.utorrent;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
  final DownloadFinishFragment fragment;

  DismissListener(DownloadFinishFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
  }
}
