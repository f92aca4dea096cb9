/*
 * Decides when to ask the server for a newer app version, builds an update dialog and can start
 * the APK download. State lives in preferences: the day of the last check, and a strategy record
 * "versionCode_timeMillis_count" in which version -100 marks that the last check found no update.
 * checkUpdate applies storage and timing gates and then requests the upgrade JSON.
 * UpdateResponseListener calls showUpdateDialog when the server's version is newer.
 */
package com.lanveto.download;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanveto.download.dialog.NetworkUtil;
import com.lanveto.download.dialog.StorageManager;
import com.lanveto.download2.ConfirmDialog;
import com.lanveto.download2.DownloadHelper;
import com.lanveto.download2.DownloadRequest;
import com.lanveto.download2.DownloadType;
import com.lanveto.network.FormJsonRequest;
import com.lanveto.network.RequestManager;
import com.lanveto.util.CommonUtils;
import com.lanveto.util.PreferenceStore;
import com.lanveto.utorrent.R;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.daldevik.helper.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class UpdateChecker {



    /**
     * The dialog currently held; showUpdateDialog dismisses and replaces it, so a checker keeps at
     * most one.
     */
    ConfirmDialog dialog;


    /**
     * Builds an APK-type request carrying app id, URL, MD5 and package name and passes it to
     * DownloadHelper.
     */
    final void startDownload(Context activity, String packageName, int appId, String url, String md5) {
        DownloadRequest downloadRequest = new DownloadRequest(DownloadType.Apk);
        downloadRequest.setAppId(appId);
        downloadRequest.setUrl(url);
        downloadRequest.setMd5(md5);
        downloadRequest.setPackageName(packageName);
        DownloadHelper.startDownload(activity, downloadRequest);
    }

    /**
     * 记录一次提示的策略
     */
    void recordTipStrategy(boolean hasUpdate, int versionCode) {
        // A found update restarts the record as "versionCode_now_0", which lets showUpdateDialog
        // recognize that version later and skip an automatic tip.
        if (hasUpdate) {
            String strategy = versionCode + "_" + System.currentTimeMillis() + "_" + 0;
            PreferenceStore.getInstance().setString("show_update_tip_strategy",
                    strategy);

        } else {

            String strategy = PreferenceStore.getInstance().getString("show_update_tip_strategy",
                    null);
            // Count starts at 0, so a missing, malformed or unparsable record becomes 1 after the
            // increment.
            int count = 0;
            try {

                if (!TextUtils.isEmpty(strategy)) {
                    String[] items = TextUtils.split(strategy, "_");
                    if (items.length == 3) {
                        count = Integer.parseInt(items[2]);
                    } else {
                        count = 0;
                    }
                }

            } catch (Exception ex) {

            }

            count++;
            // Example: stored "-100_t_2" gives count 3, over the limit, so the record becomes
            // "versionCode_now_0" with the given code. Stored "-100_t_1" gives 2, and the record
            // becomes "-100_now_2".
            if (count > 2) {
                String newStrategy = versionCode + "_" + System.currentTimeMillis() + "_" + 0;
                PreferenceStore.getInstance().setString("show_update_tip_strategy",
                        newStrategy);

            } else {

                // The -100 marker is what shouldShowUpdateTip needs to allow a second check on the
                // same day.
                String newStrategy = "-100" + "_" + System.currentTimeMillis() + "_" + count;
                PreferenceStore.getInstance().setString("show_update_tip_strategy",
                        newStrategy);

            }
        }
    }

    /**
     * 每天首次调用时需要检查更新；当天未发现更新时，间隔超过8小时可再次检查
     */
    private boolean shouldShowUpdateTip(Context activity) {
        boolean isNeedCheckUpdate = false;
        if (activity != null) {
            String lastCheckUpdateDate = PreferenceStore.getInstance().getString(PreferenceStore.lastCheckUpdateKey, null);
            // The key is the local calendar day as yyyyMMdd. A new day always allows a check and
            // stores that day, whatever the strategy record says.
            String sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
            if (!sdf.equals(lastCheckUpdateDate)) {
                PreferenceStore.getInstance().setString(PreferenceStore.lastCheckUpdateKey, sdf);
                isNeedCheckUpdate = true;
            } else {
                String strategy = PreferenceStore.getInstance().getString("show_update_tip_strategy", null);
                try {
                    if (!TextUtils.isEmpty(strategy)) {
                        String[] items = TextUtils.split(strategy, "_");
                        if (items.length == 3) {
                            int versionCode = Integer.parseInt(items[0]);
                            if (versionCode == -100) { //之前没有发现更新的提示策略
                                long time = Long.parseLong(items[1]);
                                // 8 * 60 * 60 * 1000 = 28,800,000 ms. A same-day recheck needs a
                                // -100 record older than that. The time is refreshed but the count
                                // in items[2] is kept, so the next recheck waits another 8 hours.
                                // Any parse failure lands in the catch and the method returns
                                // false.
                                if (System.currentTimeMillis() - time > 8 * 60 * 60 * 1000) {
                                    String newStrategy = "-100" + "_" + System.currentTimeMillis() + "_" + items[2];
                                    PreferenceStore.getInstance().setString("show_update_tip_strategy",
                                            newStrategy);
                                    isNeedCheckUpdate = true;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {

                }
            }
        }
        return isNeedCheckUpdate;
    }

    public void checkUpdate(final Activity activity) {
        // Without ready external storage nothing is requested and no timing state is touched.
        if (!StorageManager.isExternalStorageReady(activity)) {
            Logger.info("download", "isExternalEnable = false ");
            return;
        }

        // Unlike the storage check, a missing network only logs, and the timing check and request
        // still run.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            Logger.info("download", "IS_NETWORK_AVAILABLE = false ");
        }

        boolean isNeedCheckUpdate = shouldShowUpdateTip(activity);
        if (!isNeedCheckUpdate) {
            Logger.info("download", "isNeedCheckUpdate = false ");
            return;
        }

        Response.Listener<JSONObject> reponseListener = new UpdateResponseListener(this, activity);
        // The error listener is null, so this class sets up no handling for a failed request.
        requestUpgrade(reponseListener, null);
    }

    public void showUpdateDialog(Activity activity, JSONObject data, boolean isAuto) {
        if (activity != null) {
            // Dismissing and dropping the old dialog first keeps two update dialogs from being
            // held at once.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
            String newVerName = data.optString("versionName");
            String message = data.optString("updateInfo");
            // Format arguments, in order: new version name, installed version name, server update
            // text.
            message = activity.getString(R.string.as, newVerName, CommonUtils.getVersionName(activity), message);
            String sign = data.optString("downloadSign");
            String downloadUrl = data.optString("downloadUrl");
            String downloadPage = data.optString("downloadPage");
            // 升级类型目前未使用
            data.optInt("updateType");
            int newVersionCode = data.optInt("versionCode");

            // Automatic tips are limited to one per version. A record whose version equals the
            // server's code returns before any dialog is built, for example "105_t_0" with server
            // 105. A record for another positive version is removed, and a -100 record is left in
            // place. Calls with isAuto false skip this check.
            if (isAuto) {
                String strategy = PreferenceStore.getInstance().getString("show_update_tip_strategy",
                        null);

                try {

                    if (!TextUtils.isEmpty(strategy)) {
                        String[] items = TextUtils.split(strategy, "_");
                        if (items.length == 3) {
                            int versionCode = Integer.parseInt(items[0]);
                            if (versionCode == newVersionCode) {
                                return;
                            } else if (versionCode > 0) {

                                PreferenceStore.getInstance().removeLazily("show_update_tip_strategy");

                            }
                        }
                    }

                } catch (Exception ex) {

                }

            }

            dialog = new ConfirmDialog(activity);

            // The listener receives the new version code, download page, download URL and sign
            // from the response.
            dialog.setListener(new UpdateConfirmListener(this, newVersionCode, downloadPage, downloadUrl, sign));

            dialog.setMessage(message);
        }
    }


    /**
     * 发起升级请求
     */
    public void requestUpgrade(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Sends no parameters, while requestLatestUpgrade below sends an empty map and adds
        // type=latest to the query; both use RequestManager's param queue.
        RequestQueue newQueue = RequestManager.getInstance().getParamQueue();
        FormJsonRequest request = new FormJsonRequest("https://api.updates.example/v1/torrent/upgrade.json",
                null, listener, errorListener);
        newQueue.add(request);
    }

    public void requestLatestUpgrade(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        RequestQueue newQueue = RequestManager.getInstance().getParamQueue();
        HashMap<String, String> params = new HashMap<>();
        FormJsonRequest request = new FormJsonRequest("https://api.updates.example/v1/torrent/upgrade.json?type=latest",
                params, listener, errorListener);
        newQueue.add(request);
    }

}
