package com.lanveto.download;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.lanveto.download2.ConfirmListener;
import com.lanveto.util.AppGlobals;
import com.lanveto.util.CommonUtils;
import com.lanveto.util.PreferenceStore;

/**
 * Handles the update dialog buttons for one offer. The negative button opens a target. The other
 * two record the strategy.
 */
class UpdateConfirmListener implements ConfirmListener {
    final UpdateChecker checker;
    final int strategy;
    final String webUrl;
    final String downloadUrl;
    final String fileName;

    UpdateConfirmListener(UpdateChecker checker, int strategy, String webUrl, String downloadUrl, String fileName) {
        this.checker = checker;
        this.strategy = strategy;
        this.webUrl = webUrl;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
    }

    @Override
    public void onNegativeClick() {
        // Clears the stored tip strategy instead of recording it, then dismisses the dialog before
        // leaving the app screen.
        PreferenceStore.getInstance().removeLazily("show_update_tip_strategy");
        checker.dialog.dismiss();
        //优先级 web > download > app store
        if (!TextUtils.isEmpty(webUrl)) {
            CommonUtils.openWebView(AppGlobals.getAppContext(), webUrl);
        } else if (!TextUtils.isEmpty(downloadUrl)) {
            checker.startDownload(AppGlobals.getAppContext(), "com.polyvideo.player", strategy, downloadUrl, fileName);
        } else {
            Context context = AppGlobals.getAppContext();
            CommonUtils.openMarketDetails(context, context.getPackageName());
        }
    }

    @Override
    public void onDismissed(DialogInterface dialog) {
        // Clears the reference only if it still points to this dialog, so a newer dialog stays
        // tracked.
        if (checker.dialog == dialog) {
            checker.dialog = null;
        }
    }

    @Override
    public void onPositiveClick(boolean hasTicked) {
        // Confirm and cancel both record the strategy along with the tick state.
        checker.recordTipStrategy(hasTicked, strategy);
    }

    @Override
    public void onCancelled(boolean hasTicked) {
        checker.recordTipStrategy(hasTicked, strategy);

    }
}
