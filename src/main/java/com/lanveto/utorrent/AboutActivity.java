package com.lanveto.utorrent;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanveto.dialog.DialogHolder;
import com.lanveto.download.UpdateChecker;
import com.lanveto.player.base.BaseActivity;
import com.lanveto.util.AppGlobals;
import com.lanveto.util.CommonUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldevik.helper.Logger;
import com.daldevik.helper.SpannableTextHelper;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private final String supportEmail = "support@mail.example";

    TextView versionView;

    UpdateChecker updateHelper;

    JSONObject latestVersion;
    boolean upToDate;

    /**
     * Codes passed to checkVersion to tell the automatic check from the manual one; the callbacks
     * compare against them.
     */
    private final int autoCheckCode = 9;
    private final int manualCheckCode = 16;

    @Override
    public void onClick(View v) {
        if (R.id.dc == v.getId()) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("plain/text");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ha));
            Intent intent = Intent.createChooser(sendIntent, getString(R.string.z));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.getMessage();
            }
        } else if (R.id.db == v.getId()) {
            // The update marker is cleared before the manual check, which shows a dialog instead
            // when a newer version is known.
            versionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            checkVersion(manualCheckCode);
        }
    }

    private void checkVersion(final int checkCode) {
        // A cached newer version is shown at once on a manual check; upToDate answers either kind
        // of check without a request; otherwise a request is sent.
        if (manualCheckCode == checkCode && null != latestVersion) {
            updateHelper.showUpdateDialog(this, latestVersion, false);
        } else if (upToDate) {
            DialogHolder.getDialogHelper()
                    .showConfirmDialog(this, getResources().getString(R.string.a5),
                            getResources().getString(R.string.bd), null);
        } else {
            updateHelper.requestLatestUpgrade(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject result) {
                    Logger.info("download", "result = " + result);
                    if (result != null) {
                        String code = result.optString("code");
                        String msg = result.optString("msg");
                        // Only a reply whose code is A0000 and whose msg is ok, and which has a
                        // data object, changes state; any other reply leaves both fields
                        // untouched, so the next check requests again.
                        if ("A0000".equals(code) && "ok".equals(msg)) {
                            JSONObject jsonObject = result.optJSONObject("data");
                            int versionCode;
                            if (jsonObject != null) {
                                versionCode = jsonObject.optInt("versionCode");
                                int currentVersion = CommonUtils.getVersionCode(AppGlobals.getAppContext());
                                // Example: a server versionCode of 12 with 11 installed stores the
                                // data as latestVersion; 11 or lower sets upToDate.
                                if (versionCode > currentVersion) {
                                    latestVersion = jsonObject;
                                    if (autoCheckCode == checkCode) {
                                        versionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ar, 0);
                                    } else if (manualCheckCode == checkCode) {
                                        updateHelper.showUpdateDialog(AboutActivity.this, latestVersion, false);
                                    }
                                } else {
                                    //已是最新
                                    upToDate = true;
                                }
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors are reported only for manual checks; the automatic check
                    // fails silently.
                    if (manualCheckCode == checkCode) {
                        DialogHolder.getDialogHelper()
                                .showConfirmDialog(AboutActivity.this, getResources().getString(R.string.a3),
                                        getResources().getString(R.string.bd), null);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1);
        setToolBarTitle(R.string.ht);
        // Stays 0.0.0 if the package lookup throws.
        String versionText = "0.0.0";
        versionView = (TextView) findViewById(R.id.db);
        TextView emailView = (TextView) findViewById(R.id.dc);
        TextView copyrightView = (TextView) findViewById(R.id.dd);
        emailView.setOnClickListener(this);
        versionView.setOnClickListener(this);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int year = calendar.get(Calendar.YEAR);
        copyrightView.setText(getString(R.string.y, year));
        try {
            versionText = getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " ("
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + ")";
        } catch (Exception e) {
        }
        String realVersionTxt = getString(R.string.a4, versionText);
        SpannableTextHelper.setSpannedText(getString(R.string.a6), realVersionTxt, versionView);
        SpannableTextHelper.setSpannedText(getString(R.string.a0), supportEmail, emailView);
        // Created before the automatic check, which sends its request through it.
        updateHelper = new UpdateChecker();
        checkVersion(autoCheckCode);
    }


}
