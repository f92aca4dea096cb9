/*
 * Hosts full-screen-capable video playback: onCreate builds the layout, hands the video container
 * to a NativePlayerPresenter and feeds it either one VideoModel or a playlist taken from the
 * launching Intent. Each activity lifecycle callback is forwarded to that presenter, with
 * onStart/onStop mapped to onShow/onHide. Audio focus is requested in onResume and given up in
 * onPause, so focus is held only while the activity is in the foreground. Orientation changes
 * resize the container through updateLayout, and the poster view is shown only in portrait.
 */
package com.daldevik.simpleplayer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lanveto.player.model.VideoModel;
import com.lanveto.player.model.VideoType;
import com.lanveto.util.StringUtil;
import com.lanveto.utorrent.R;
import com.daldevik.helper.DeviceScreen;
import com.daldevik.helper.ScreenUtils;
import com.daldevik.playercontrol.NativePlayerPresenter;
import com.daldevik.playercontrol.PlayerPresenter;

import java.io.Serializable;
import java.util.List;

public class PlayerActivityV2 extends FragmentActivity {
    /**
     * Created in onCreate before any other callback uses it, and shared by every lifecycle
     * override below.
     */
    PlayerPresenter controller;
    private View videoContainer, posterView;     //视频容器
    PlayerActivityHandler handler = new PlayerActivityHandler(this);
    private AudioManager audioManager;

    // 横竖屏改变时修改视频的大小
    private void updateLayout() {
        if (ScreenUtils.isLandscape(this)) {
            ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoContainer.setLayoutParams(layoutParams);
            posterView.setVisibility(View.GONE);
        } else {
            // In portrait the height follows the screen width at 16:9; a 1080-pixel-wide screen
            // gives 1080 / 16 * 9 = 607.5, truncated to 607.
            ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
            // 竖屏时按16:9的比例计算高度
            layoutParams.height = (int) (DeviceScreen.getScreenWidth() *
                    1.0f / 16.0f * 9.0f);
            videoContainer.setLayoutParams(layoutParams);
            posterView.setVisibility(View.VISIBLE);
        }
    }

    private void exitIfIdle() {
        // 先让播放器处理返回键，未处理则退出
        if (!controller.onBackPressed()) finish();
    }

    private void requestAudioFocus() {
        // The AudioManager is fetched lazily on first use and reused. Focus is asked as a
        // transient gain on the music stream with no change listener.
        if (Build.VERSION.SDK_INT >= 8) {
            if (audioManager == null)
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    private void abandonAudioFocus() {
        // The null check skips the call when requestAudioFocus never ran, and after onDestroy has
        // cleared the manager.
        if (Build.VERSION.SDK_INT >= 8 && audioManager != null)
            audioManager.abandonAudioFocus(null);
    }

    @Override
    public void onBackPressed() {
        exitIfIdle();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        controller.onStop();
        // 更新视频尺寸
        updateLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.a4);
        videoContainer = findViewById(R.id.dl); // 视频容器
        posterView = findViewById(R.id.dm);     // 海报视图

        // 本地播放控制器
        controller = new NativePlayerPresenter(this);
        controller.attachView((ViewGroup) videoContainer);  // 添加UI层

        VideoModel videoModel;      // 数据层
        Intent intent = getIntent();
        // A single VideoModel under "playParams" takes priority. Otherwise "playParamsList" must
        // hold the list, and "playParamsListIndex" (default 0) must be a valid index into it. Only
        // the single-video path reformats the video name.
        Serializable obj = intent.getSerializableExtra("playParams");
        if (obj instanceof VideoModel) {
            videoModel = (VideoModel) obj;
            videoModel.setVideoName(StringUtil.formatVideoName(videoModel.getVideoName()));
            controller.setVideo(videoModel);
        } else {
            List<VideoModel> playlist =
                    (List<VideoModel>) intent.getSerializableExtra("playParamsList");
            int index =
                    intent.getIntExtra("playParamsListIndex", 0);
            videoModel = playlist.get(index);
            controller.setPlaylist(index, playlist);
        }

        // 根据视频的类型调整播放器
        if (videoModel != null) {
            // YouTube videos and movies keep the current orientation. Every other type is forced
            // into landscape before the presenter starts.
            if (videoModel.getVideoType() == VideoType.YouTubeVideo ||
                    videoModel.getVideoType() == VideoType.Movie) {
                controller.onStop();
            } else {
                // 否则锁定横屏
                ScreenUtils.setLandscape(this, true);
            }
        }

        // The presenter is started before updateLayout, so the container size already matches the
        // orientation chosen just above.
        controller.onStart();
        updateLayout();

        // 等待窗口初始化完毕后再发送消息
        if (videoModel != null && videoModel.getVideoType() != VideoType.Movie)
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(2);
                }
            });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.onDestroy();
        audioManager = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        abandonAudioFocus();
        controller.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestAudioFocus();
        controller.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        controller.onShow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        controller.onHide();
    }
}
