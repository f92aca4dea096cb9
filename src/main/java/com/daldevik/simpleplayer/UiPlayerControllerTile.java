/*
 * An overlay panel with a lock toggle and two extra buttons, VR and download. Whether those two
 * show is recomputed by updateButtons from the orientation flag, the lock, the download permission
 * that PlaybackHelper derives from the current play data, and the decoder type. Clicks are
 * forwarded to the attached PlayerControl, and a download click also posts
 * DownloadEvent.AddDownload on the default EventBus. The child views are bound only in
 * onFinishInflate, so updateButtons and the public methods need inflation to have finished.
 */
package com.daldevik.simpleplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanveto.config.PlaybackHelper;
import com.lanveto.eventbus.DownloadEvent;
import com.lanveto.utorrent.R;
import com.daldevik.fragment.PlayerControl;

import org.greenrobot.eventbus.EventBus;

/**
 * 播放器的通用控制面板
 *
 */
public class UiPlayerControllerTile extends RelativeLayout implements
        View.OnClickListener {
    /**
     * Toggled only by the lock button. While true, the VR and download buttons stay hidden in
     * every orientation.
     */
    private boolean locked = false;
    private ImageView lockButton, downloadButton, vrButton;
    private PlayerControl cooperation;

    public UiPlayerControllerTile(Context context) {
        this(context, null);
    }

    public UiPlayerControllerTile(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UiPlayerControllerTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
    }

    private void updateButtons(boolean isLandscape) {
        // Portrait or the lock hides both extra buttons.
        if (!isLandscape || locked) {
            vrButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
        } else {
            // A state of 0 hides the button, 1 shows it enabled, and any other value shows it
            // disabled; for example, 2 leaves the download button visible but untappable.
            int downloadState = getDownloadState();
            if (downloadState == 0) {
                downloadButton.setVisibility(GONE);
            } else {
                downloadButton.setVisibility(VISIBLE);
                downloadButton.setEnabled(1 == downloadState);
            }
            // The VR button shows only when the decoder is DecodeType.VR.
            if (isVrMode()) {
                vrButton.setVisibility(View.VISIBLE);
            } else {
                vrButton.setVisibility(View.GONE);
            }
        }
    }

    private void initViews() {
        lockButton = (ImageView) findViewById(R.id.kn);
        vrButton = (ImageView) findViewById(R.id.kp);
        downloadButton = (ImageView) findViewById(R.id.kq);

        vrButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
    }

    private int getDownloadState() {
        // Without a cooperation, PlaybackHelper receives null play data.
        return PlaybackHelper.getDownloadPermission
                (cooperation != null ? cooperation.getPlayData() : null);
    }

    private boolean isVrMode() {
        return cooperation != null && cooperation.getDecoder() == DecodeType.VR;
    }

    /**
     * 供屏幕旋转时调用的更新按钮方法
     */
    public void updateForOrientation() {
        updateButtons(getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * The visibility flag stands in for the landscape flag: hiding hides both extras, while
     * showing takes the landscape branch even in portrait, subject to the lock.
     */
    public void setControlsVisible(boolean visible) {
        lockButton.setVisibility(visible ? VISIBLE : GONE);
        updateButtons(visible);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.kp) {    // vr
            if (cooperation != null) cooperation.startVr();
        } else if (v.getId() == R.id.kq) {// 下载/添加到下载列表
            if (cooperation != null) cooperation.prepareDownload();
            // The button is disabled right away, so repeated taps cannot post the event again
            // before the next updateButtons call. The event is posted even without a cooperation.
            downloadButton.setEnabled(false);
            EventBus.getDefault().post(DownloadEvent.AddDownload);
        } else if (v.getId() == R.id.kn) {      // 切换锁定状态
            locked = !locked;
            if (locked) {
                lockButton.setImageResource(R.drawable.by);
            } else {
                lockButton.setImageResource(R.drawable.bz);
            }
            // Hiding or showing follows the actual orientation here, so unlocking in portrait
            // still leaves the extras hidden.
            updateButtons(getResources().getConfiguration()
                    .orientation == Configuration.ORIENTATION_LANDSCAPE);
            // The lock is passed on as setSingleTapOnly(true).
            if (cooperation != null) cooperation.setSingleTapOnly(locked);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setPlayerUICooperation(PlayerControl cooperation) {
        this.cooperation = cooperation;
    }
}
