/*
 * Handles subtitle search and download outcomes for UiPlayerControllerTop. Results go to its list
 * display. A finished download shows a success or failure toast and, on success, loads the
 * controller's subtitlePath into playback.
 */
package com.daldevik.simpleplayer;

import android.text.TextUtils;

import com.lanveto.dialog.DialogHolder;
import com.lanveto.subs.search.SubtitleItem;
import com.lanveto.subs.search.SubtitleSearchListener;
import com.lanveto.utorrent.R;

import java.util.List;

class TopSubsLoadListener implements SubtitleSearchListener {
    final UiPlayerControllerTop controller;


    TopSubsLoadListener(UiPlayerControllerTop uiPlayerControllerTop) {
        this.controller = uiPlayerControllerTop;
    }

    @Override
    public void onFailure(int reason) {
    }

    @Override
    public void onDownloadFinished(boolean success) {
        DialogHolder.getDialogHelper().showToastFromResource(success ? R.string.e7 : R.string.e6);
        // A null or empty subtitlePath, or a null cooperation, skips loading even after a
        // successful download.
        if (success && controller.playerUiCooperation != null && !TextUtils.isEmpty(controller.subtitlePath))
            controller.playerUiCooperation.loadSubtitle(controller.subtitlePath);
    }

    @Override
    public void onResults(List<SubtitleItem> items) {
        controller.showSubtitleResults(items);
    }
}
