/*
 * Small popup showing a current time, a total duration and a forward or backward icon, with times
 * formatted by ScreenUtils.formatTime. showDuration sets the duration text and shows the popup at
 * the top of the anchor's window, offset 100 pixels down. showStatus only updates the time text
 * and the icon, so it changes the content without showing the popup again. The popup has the same
 * size as the brightness and volume popups, because all three use the same dimension resources.
 */
package com.daldevik.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanveto.utorrent.R;
import com.daldevik.helper.ScreenUtils;

public class TimeInfoPopup extends PopupWindow {

    private Activity activity;
    private View anchorView;
    private TextView currentTimeText;
    private TextView durationText;
    private ImageView statusIcon;

    public TimeInfoPopup(Activity act, View anchor) {
        super(act);
        activity = act;
        anchorView = anchor;
        View contentView = View.inflate(activity, R.layout.bn, null);
        currentTimeText = (TextView) contentView.findViewById(R.id.hi);
        durationText = (TextView) contentView.findViewById(R.id.hk);
        statusIcon = (ImageView) contentView.findViewById(R.id.hh);
        setContentView(contentView);
        setWidth((int) activity.getResources().getDimension(R.dimen.cz));
        setHeight((int) activity.getResources().getDimension(R.dimen.cy));
        setOutsideTouchable(true);
        // ColorDrawable(0x0000) is fully transparent, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0x0000));
    }

    private void setCurrentTime(int time) {
        currentTimeText.setText(ScreenUtils.formatTime(time));
    }

    public void showDuration(int time) {
        durationText.setText(ScreenUtils.formatTime(time));
        // The popup is centred horizontally at the top, 100 pixels down, over the anchor's window.
        super.showAtLocation(anchorView, Gravity.TOP, 0, 100);
    }

    public void showStatus(int time, boolean isForward) {
        setCurrentTime(time);
        // The icon is set as the view background: c3 when moving forward, c2 otherwise.
        statusIcon.setBackgroundResource(isForward ? R.mipmap.c3 : R.mipmap.c2);
    }
}
