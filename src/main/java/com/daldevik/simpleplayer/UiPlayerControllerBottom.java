/*
 * A bottom control bar for the player: once inflation finishes, initViews looks up each child view
 * and wires the click and seek listeners, both of which receive this bar. The presenter then
 * drives the bar through the setters. setDuration and setProgress share one millisecond scale on
 * the seek bar, setLoading swaps the spinner for the buttons, and setPlaybackIcons flips the
 * play/pause icons. Prev/next start disabled and are re-evaluated against the attached
 * PlayerControl by updateNavButtons or refresh.
 */
package com.daldevik.simpleplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanveto.utorrent.R;
import com.daldevik.fragment.PlayerControl;
import com.daldevik.helper.ScreenUtils;

/**
 * Bottom bar with the seek bar, times, play/pause, full-screen and prev/next buttons. Children
 * are bound in onFinishInflate, so no setter may run before inflation finishes.
 */
public class UiPlayerControllerBottom extends LinearLayout {
    /**
     * May be null until setPlayerUICooperation is called; updateNavButtons treats null as having
     * no neighbours.
     */
    PlayerControl cooperation;
    private View loadingView;
    private ImageView playPauseButton, fullScreenButton, playButton,
            prevButton, nextButton;
    private SeekBar seekBar;
    private TextView currentTimeView, durationView;


    public UiPlayerControllerBottom(Context context) {
        this(context, null);
    }

    public UiPlayerControllerBottom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UiPlayerControllerBottom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initViews() {
        // One listener instance serves all five buttons and must tell them apart by view.
        BottomClickListener itemListener = new BottomClickListener(this);

        // 1，内部进度圈
        loadingView = findViewById(R.id.k6);

        // 2，进度条
        seekBar = (SeekBar) findViewById(R.id.k5);
        seekBar.setOnSeekBarChangeListener(new BottomSeekBarListener(this));
        // 3，当前时间
        currentTimeView = (TextView) findViewById(R.id.k2);
        // 4，持续时间
        durationView = (TextView) findViewById(R.id.k4);
        // 5，播放/暂停
        playButton = (ImageView) findViewById(R.id.k1);
        fullScreenButton = (ImageView) findViewById(R.id.k3);
        // 6
        playPauseButton = (ImageView) findViewById(R.id.k7);
        // 7，前后播放
        prevButton = (ImageView) findViewById(R.id.k9);
        nextButton = (ImageView) findViewById(R.id.k8);

        // 设置点击监听
        playButton.setOnClickListener(itemListener);
        fullScreenButton.setOnClickListener(itemListener);
        playPauseButton.setOnClickListener(itemListener);
        prevButton.setOnClickListener(itemListener);
        nextButton.setOnClickListener(itemListener);
        // 初始化状态为不可用
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
    }

    /**
     * 重置下一个上一个按钮是否可用
     */
    public void updateNavButtons() {
        // Prev follows hasPrevious() and next follows hasNext(). Without a cooperation,
        // both stay disabled.
        if (cooperation != null) {
            prevButton.setEnabled(cooperation.hasPrevious());
            nextButton.setEnabled(cooperation.hasNext());
        } else {
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
    }

    public void setLoading(boolean isLoading) {
        // While loading, the spinner replaces the play and full-screen buttons and the thumb
        // drawable is swapped. Leaving loading shows both buttons again.
        if (isLoading) {
            loadingView.setVisibility(View.VISIBLE);
            fullScreenButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            seekBar.setThumb(getResources().getDrawable(R.mipmap.bk));
        } else {
            loadingView.setVisibility(View.GONE);
            fullScreenButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            seekBar.setThumb(getResources().getDrawable(R.mipmap.cz));
        }
    }

    /**
     * Re-applies the prev/next state, for example after the playlist position changes.
     */
    public void refresh() {
        updateNavButtons();
    }

    public void setPlaybackIcons(boolean isPlaying) {
        if (isPlaying) {
            // The same flag sets the icons of both play/pause buttons.
            playPauseButton.setImageResource(R.drawable.bs);
            playButton.setImageResource(R.drawable.bt);
        } else {
            playPauseButton.setImageResource(R.drawable.bu);
            playButton.setImageResource(R.drawable.bv);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Seek bar max and progress both use milliseconds. With a 90000 ms duration,
     * setProgress(45000) puts the thumb halfway along the bar.
     */
    public void setDuration(int durationMs) {
        seekBar.setMax(durationMs);
        durationView.setText(ScreenUtils.formatTime(durationMs));
    }

    /**
     * Only stores the reference; call refresh afterwards so the prev/next buttons reflect it.
     */
    public void setPlayerUICooperation(PlayerControl playerControl) {
        this.cooperation = playerControl;
    }

    public void setProgress(int currentPositionMs) {
        seekBar.setProgress(currentPositionMs);
        currentTimeView.setText(ScreenUtils.formatTime(currentPositionMs));
    }
}
