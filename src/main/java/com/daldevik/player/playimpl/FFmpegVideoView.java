/*
 * Keeps the decoder choice given through setHardWareFlag and leaves everything else to
 * SystemVideoView, whose own setHardWareFlag does nothing.
 */
package com.daldevik.player.playimpl;

import android.content.Context;

/**
 * The soft/hard decoder view. Its native ffmpeg player (libs ffmpeg_acos, mediacodec_acos,
 * acosmediaplayer) is not available here, so it plays through the system MediaPlayer like
 * SystemVideoView and only keeps the hardware flag.
 */
public class FFmpegVideoView extends SystemVideoView {
    private boolean hardWare;

    public FFmpegVideoView(Context context) {
        super(context);
    }

    @Override
    public void setHardWareFlag(boolean flag) {
        // The flag is only stored; nothing in this class reads it back.
        this.hardWare = flag;
    }
}
