/*
 * Shows confirm dialogs for the download flow through ConfirmDialog, always on the application's
 * current activity. Two of the dialogs need an activity held by weak reference, which is set
 * through the constructor or setActivity, and they do nothing once it is cleared or collected;
 * their click and dismiss handlers are empty. The Wi-Fi dialog reaches the app through AppGlobals
 * instead. Depending on the button pressed, it turns auto start on, or turns it off and pauses
 * everything through the DownloadManager2 controller.
 */
package com.lanveto.download.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.lanveto.download.DownloadManager2;
import com.lanveto.download.dialog.ConfirmDialog;
import com.lanveto.util.AppGlobals;
import com.lanveto.util.PreferenceStore;
import com.lanveto.utorrent.R;
import com.lanveto.utorrent.UTorrentApplication;

import java.lang.ref.WeakReference;

public class DownloadDialogHelper {
    /**
     * Null when no activity was given or setActivity(null) was called. A WeakReference does not
     * keep the activity alive, so get() can also return null.
     */
    private WeakReference<Activity> activityRef;

    public DownloadDialogHelper(Activity activity) {
        if (activity != null) {
            this.activityRef = new WeakReference(activity);
        }
    }

    public void showConfirmDialog() {
        if (this.activityRef != null) {
            Activity activity = this.activityRef.get();
            if (activity != null) {
                // Strings come from the held activity's resources, but the dialog is shown on the
                // application's current activity, which can be a different one.
                ConfirmDialog.showConfirm(((UTorrentApplication) activity.getApplicationContext()).getCurrentActivity(), activity.getResources().getString(R.string.bv), activity.getResources().getString(R.string.ci), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int id) {
                    }
                }, null, null, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            }
        }
    }

    public void setActivity(Activity activity) {
        if (activity == null) {
            this.activityRef = null;
        } else {
            this.activityRef = new WeakReference(activity);
        }
    }

    public void showWifiDownloadDialog() {
        Context context = AppGlobals.getAppContext();
        if (context != null) {
            // Returns without a dialog when there is no app context or no current activity.
            final Activity activity = ((UTorrentApplication) context.getApplicationContext()).getCurrentActivity();
            if (activity != null) {
                boolean restrictToWifi = PreferenceStore.getInstance().getBoolean("setting_only_download_in_wifi", false);
                // Same rule as the controller's network check but without the network test: ask
                // when the Wi-Fi-only setting is on or the debug flag is set. The flag is cleared
                // first, so with the setting off the dialog shows at most once each time the flag
                // is set.
                if (restrictToWifi || (!restrictToWifi && AppGlobals.isDebug())) {
                    AppGlobals.setDebug(false);
                    ConfirmDialog.showConfirm(((UTorrentApplication) activity.getApplicationContext()).getCurrentActivity(), activity.getResources().getString(R.string.bu), activity.getResources().getString(R.string.gk), activity.getResources().getString(R.string.dc), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The positive choice turns auto start on. The negative choice turns
                            // it off and then calls pauseAll on the controller.
                            DownloadManager2.getInstance().getDownloadController().setAutoStartNext(true);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            DownloadManager2.getInstance().getDownloadController().setAutoStartNext(false);
                            DownloadManager2.getInstance().getDownloadController().pauseAll();
                        }
                    }, null, null);
                }
            }
        }
    }

    public void onNetworkWifi() {
    }

    public void showPromptDialog() {
        if (this.activityRef != null) {
            Activity activity = this.activityRef.get();
            if (activity != null) {
                ConfirmDialog.showConfirm(((UTorrentApplication) activity.getApplicationContext()).getCurrentActivity(), activity.getResources().getString(R.string.bw), activity.getResources().getString(R.string.ci), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int id) {
                    }
                }, null, null, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            }
        }
    }
}
