package com.lanveto.download;

import android.app.Activity;

import com.lanveto.util.AppGlobals;
import com.lanveto.util.CommonUtils;
import com.android.volley.Response;
import com.daldevik.helper.Logger;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Handles the upgrade reply for an automatic check and shows the dialog only when the server
 * offers a newer version.
 */
class UpdateResponseListener implements Response.Listener<JSONObject> {
    final UpdateChecker updateChecker;
    /**
     * Weak, so a pending request does not keep the activity alive. If it was null at construction,
     * every reply is ignored.
     */
    WeakReference<Activity> activityRef;

    UpdateResponseListener(UpdateChecker updateChecker, Activity activity) {
        this.updateChecker = updateChecker;
        if (activity != null) {
            activityRef = new WeakReference<Activity>(activity);
        }
    }

    @Override
    public void onResponse(JSONObject result) {
        if (Logger.isDebug) {
            Logger.debug("download", "result = " + result);
        }

        if (activityRef == null) {
            return;
        }
        Activity activity = activityRef.get();
        // A finishing or collected activity cannot host a dialog, so the reply is dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (result != null) {
            String code = result.optString("code");
            String msg = result.optString("msg");
            if ("A0000".equals(code)
                    && "ok".equals(msg)) { //接口数据调用成功
                JSONObject data = result.optJSONObject("data");
                if (data != null) {
                    int svrVersionCode = data.optInt("versionCode");
                    // Must be strictly newer than the installed build. A missing versionCode reads
                    // as 0.
                    if (svrVersionCode > CommonUtils
                            .getVersionCode(AppGlobals.getAppContext())) {
                        updateChecker.showUpdateDialog(activity, data, true);
                    }
                }
            }
        }
    }
}
