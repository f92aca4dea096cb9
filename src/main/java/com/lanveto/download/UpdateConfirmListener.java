/*
 * Handles the buttons of an UpdateChecker's update dialog for one offered version. The negative
 * button clears the stored show_update_tip_strategy preference and closes the dialog. It then
 * sends the user to a web page, a direct download or this app's market page. Positive and cancel
 * both only record the tick-box choice against versionCode. onDismissed drops the checker's
 * reference only while it still points at the dismissed dialog, so a newer dialog stays held.
 */
package com.lanveto.download;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.lanveto.download2.ConfirmListener;
import com.lanveto.util.AppGlobals;
import com.lanveto.util.CommonUtils;
import com.lanveto.util.PreferenceStore;

class UpdateConfirmListener implements ConfirmListener {
    final UpdateChecker checker;
    final int versionCode;
    final String webUrl;
    final String downloadUrl;
    final String md5;

    UpdateConfirmListener(UpdateChecker checker, int versionCode, String webUrl, String downloadUrl, String md5) {
        this.checker = checker;
        this.versionCode = versionCode;
        this.webUrl = webUrl;
        this.downloadUrl = downloadUrl;
        this.md5 = md5;
    }

    @Override
    public void onNegativeClick() {
        PreferenceStore.getInstance().removeLazily("show_update_tip_strategy");
        checker.dialog.dismiss();
        //优先级 web > download > app store
        if (!TextUtils.isEmpty(webUrl)) {
            CommonUtils.openWebView(AppGlobals.getAppContext(), webUrl);
        } else if (!TextUtils.isEmpty(downloadUrl)) {
            // The package name passed here is a fixed string, not the running app's package;
            // versionCode and md5 are handed through unchanged.
            checker.startDownload(AppGlobals.getAppContext(), "com.polyvideo.player", versionCode, downloadUrl, md5);
        } else {
            Context context = AppGlobals.getAppContext();
            CommonUtils.openMarketDetails(context, context.getPackageName());
        }
    }

    @Override
    public void onDismissed(DialogInterface dialog) {
        if (checker.dialog == dialog) {
            checker.dialog = null;
        }
    }

    @Override
    public void onPositiveClick(boolean hasTicked) {
        checker.recordTipStrategy(hasTicked, versionCode);
    }

    @Override
    public void onCancelled(boolean hasTicked) {
        checker.recordTipStrategy(hasTicked, versionCode);

    }
}
