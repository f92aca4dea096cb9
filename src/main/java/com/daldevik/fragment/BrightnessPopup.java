/*
 * Shows a popup with a progress bar and changes the activity window's brightness by a drag
 * distance. show() loads a 0–255 baseline from the window attribute, or from the system setting
 * when that attribute is negative. adjustBrightness adds the drag as a fraction of the screen
 * length and shows the result on the 0–100 bar. It then writes progress / 100 into the window's
 * screenBrightness, so only this window changes and the system setting does not.
 */
package com.daldevik.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.lanveto.utorrent.R;
import com.daldevik.helper.DeviceScreen;
import com.daldevik.helper.ScreenUtils;

/**
 * 屏幕亮度调节
 **/
public class BrightnessPopup extends PopupWindow {

    /**
     * The bar runs from 0 to maxBrightness, and the window value is progress / maxBrightness, so a
     * progress of 100 gives full brightness 1.0.
     */
    private final int maxBrightness = 100;
    private Activity activity;
    private View anchorView;
    private ProgressBar brightnessBar;
    /**
     * Baseline on the 0–255 scale. show() sets it, and adjustBrightness only reads it.
     */
    private int brightness = 1;

    public BrightnessPopup(Activity act, View anchor) {
        super(act);
        activity = act;
        anchorView = anchor;
        View contentView = View.inflate(activity, R.layout.bm, null);
        brightnessBar = (ProgressBar) contentView.findViewById(R.id.hf);
        setContentView(contentView);
        setWidth((int) activity.getResources().getDimension(R.dimen.cz));
        setHeight((int) activity.getResources().getDimension(R.dimen.cy));
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x0000));
    }

    private int readSystemBrightness(Activity context) {
        // Stays 0 when the screen_brightness setting is missing, because the exception is only
        // printed.
        int systemBrightness = 0;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            systemBrightness = Settings.System.getInt(contentResolver, "screen_brightness");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    private void loadCurrentBrightness() {
        // A window with no override has a negative screenBrightness, for example -1 * 255 = -255,
        // and that sends the code to the system fallback below.
        brightness = (int) (activity.getWindow().getAttributes().screenBrightness * 255);
        if (brightness < 0) {
            // 获取系统亮度
            brightness = readSystemBrightness(activity);
        }
        brightnessBar.setMax(maxBrightness);
        // Converts the 0–255 baseline to the bar scale, for example 128 * 100 / 255 = 50.19,
        // truncated to 50.
        brightnessBar.setProgress((int) (brightness * 100 * 1.0f / 255));
    }

    private void setWindowBrightness(int brightness) {
        // A progress of 0 is raised to 10, which is 0.1 as a window value, so the window is never
        // set to 0.
        int realBrightness = brightness == 0 ? 10 : brightness;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = realBrightness * 1.0f / maxBrightness;
        activity.getWindow().setAttributes(lp);
    }

    public void show() {
        loadCurrentBrightness();
        super.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

    /**
     * 滑动调节亮度
     *
     * @param moveLen 滑动距离
     */
    public void adjustBrightness(int moveLen) {
        float ratio = moveLen * 1.0f / (ScreenUtils.isLandscape(activity) ? DeviceScreen.getLandscapeLength() : DeviceScreen.getPortraitLength());
        int changeBrightness = (int) (255 * ratio) + brightness;
        // Each call starts again from the show() baseline, not from the previous call. Example:
        // baseline 128 with a drag of 200 over a length of 1000 gives ratio 0.2 and progress 100 *
        // (0.2 + 0.502) = 70, and the window gets 0.7.
        int progress = (int) (100 * (ratio + (brightness * 1.0f) / 255));
        if (progress > maxBrightness) {
            progress = maxBrightness;
        }
        // The floor of 10 keeps the window at 0.1 or brighter, and the cap of 100 keeps it at 1.0
        // or less.
        if (progress < 10) {
            progress = 10;
        }
        brightnessBar.setProgress(progress);
        setWindowBrightness(brightnessBar.getProgress());
    }
}
