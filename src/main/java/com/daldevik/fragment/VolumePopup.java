/*
 * Shows a popup with a progress bar and changes media volume by a drag distance. show() reads the
 * current volume as the baseline and sets the bar to it. adjustVolume converts the drag length
 * into a fraction of the screen length for the current orientation. It adds that fraction to the
 * baseline through VolumeHelper and shows the result on the 0–100 bar. Each drag is measured
 * against the baseline from show(), not against the last adjustment.
 */
package com.daldevik.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.lanveto.utorrent.R;
import com.daldevik.helper.ScreenUtils;
import com.daldevik.helper.DeviceScreen;
import com.daldevik.helper.VolumeHelper;

/**
 * 声音调节
 **/
public class VolumePopup extends PopupWindow {

    private Activity activity;
    private View anchorView;
    private ProgressBar volumeBar;

    /**
     * Baseline volume level, read by show() and left unchanged by adjustVolume.
     */
    private int savedVolume = 0;

    public VolumePopup(Activity act, View anchor) {
        super(act);
        activity = act;
        anchorView = anchor;
        View contentView = View.inflate(activity, R.layout.bo, null);
        volumeBar = (ProgressBar) contentView.findViewById(R.id.hm);
        setContentView(contentView);
        setWidth((int) activity.getResources().getDimension(R.dimen.cz));
        setHeight((int) activity.getResources().getDimension(R.dimen.cy));
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x0000));
    }

    private void loadVolume() {
        // 获取当前音量
        savedVolume = VolumeHelper.getVolume(activity);
        volumeBar.setMax(100);
        // Example: level 6 of a maximum of 15 gives 6 * 100 / 15 = 40 on the bar.
        volumeBar.setProgress((int) (savedVolume * 100 * 1.0f / VolumeHelper.getMaxVolume(activity)));
    }

    public void show() {
        loadVolume();
        super.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

    //moveLen正值增大音量
    public void adjustVolume(int moveLen) {
        float ratio = moveLen * 1.0f / (ScreenUtils.isLandscape(activity) ? DeviceScreen.getLandscapeLength() : DeviceScreen.getPortraitLength());
        // Example: maximum 15, baseline 6, and a drag of 300 over a length of 1000 give ratio 0.3
        // and a new level of (int) 4.5 + 6 = 10.
        int changeVolume = (int) (VolumeHelper.getMaxVolume(activity) * ratio) + savedVolume;
        // Skips setting the volume when the device is already at the computed level, for example
        // on repeated move events with the same distance.
        if (VolumeHelper.getVolume(activity) != changeVolume) {
            VolumeHelper.setVolume(activity, changeVolume);
        }

        // Continuing the example, the bar gets 100 * (0.3 + 0.4) = 70.
        int progress = (int) (100 * (ratio + (savedVolume * 1.0f) / VolumeHelper.getMaxVolume(activity)));

        // Keeps the bar between 0 and 100. For example, ratio 0.8 on a 0.4 baseline gives 120,
        // which is shown as 100.
        if (progress > 100) {
            progress = 100;
        }
        if (progress < 0) {
            progress = 0;
        }
        volumeBar.setProgress(progress);
    }
}
