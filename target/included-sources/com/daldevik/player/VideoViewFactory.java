package com.daldevik.player;

import android.content.Context;

import com.daldevik.player.playimpl.CardboardVideoView;
import com.daldevik.player.playimpl.ExoPlayerView;
import com.daldevik.player.playimpl.FFmpegVideoView;
import com.daldevik.player.playimpl.IVideoView;
import com.daldevik.player.playimpl.SystemVideoView;
import com.daldevik.simpleplayer.DecodeType;

/**
 * Get video view instance for current decode-type and so on.
 */
public class VideoViewFactory {

    /**
     * A null decodeType throws. Soft and Hard share the FFmpeg view and differ only in the
     * hardware flag.
     */
    public static IVideoView createVideoView(Context context, DecodeType decodeType) {
        if (decodeType == null) {
            throw new IllegalArgumentException("decodeType is illegal");
        }
        IVideoView videoView = null;
        switch (decodeType) {
            case EXO:
                videoView = new ExoPlayerView(context);
                break;
            case System:
                videoView = new SystemVideoView(context);
                break;
            case Soft:
                videoView = new FFmpegVideoView(context);
                videoView.setHardWareFlag(false);
                break;
            case Hard:
                videoView = new FFmpegVideoView(context);
                videoView.setHardWareFlag(true);
                break;
            case VR:
                videoView = new CardboardVideoView(context);
                break;
        }
        return videoView;
    }
}
