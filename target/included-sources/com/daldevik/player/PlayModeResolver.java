package com.daldevik.player;

import com.lanveto.player.localserver.AcosServer;
import com.lanveto.player.model.VideoType;

public class PlayModeResolver {

    /**
     * Invokes the callback synchronously. It passes null for a torrent when the native library
     * failed to load. Unlisted video types become Simple.
     */
    public void resolvePlayMode(PlayModeCallback playModeCallback, PlayRequest playRequest) {
        final VideoType videoType = playRequest.getVideoType();
        PlayMode playMode = null;
        if (videoType == VideoType.PartnerWeb || videoType == VideoType.Episode) {
            playMode = PlayMode.PartnerWeb;
        } else if (videoType == VideoType.YouTubeVideo) {
            playMode = PlayMode.YouTube;
        } else if (videoType == VideoType.Torrent) {
            // 内置资源库加载成功时才从种子打开
            if (AcosServer.IS_LIBRARY_LOAD_OK) {
                playMode = PlayMode.Torrent;
            }
        } else {
            // 预料之外的url, 当普通url处理
            playMode = PlayMode.Simple;
        }
        playModeCallback.onPlayModeResolved(playMode);
    }
}
