package com.lanveto.utorrent;

import android.content.DialogInterface;

/**
 * Dismissing the dialog does nothing here.
 */
class DismissListener implements DialogInterface.OnDismissListener {
  final FinishedFragment fragment;

  DismissListener(FinishedFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
  }
}
