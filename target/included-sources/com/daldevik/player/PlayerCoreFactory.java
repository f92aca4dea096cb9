package com.daldevik.player;

import android.content.Context;

import com.daldevik.player.playmode.BasePlayMode;
import com.daldevik.player.playmode.DataPlayMode;
import com.daldevik.player.playmode.TorrentPlayMode;
import com.daldevik.player.playmode.UrlPlayMode;

public class PlayerCoreFactory {

    /**
     * A null mode throws. YouTube has no case and returns null, which PlayModeJudge reports as an
     * error.
     */
    public static BasePlayMode createPlayerCore(Context context, PlayMode playMode, PlayerListener listener) {
        if (playMode == null) {
            throw new IllegalArgumentException("play mode is invalid");
        }
        BasePlayMode player = null;
        switch (playMode) {
            case Simple:
                player = new DataPlayMode(context, listener);
                break;
            case PartnerWeb:
                player = new UrlPlayMode(context, listener);
                break;
            case Torrent:
                player = new TorrentPlayMode(context, listener);
        }
        return player;
    }
}
