/*
 * Chooses which video view implementation plays a request, from the request flags and the URI the
 * core player resolved. Fixed request properties take precedence, then the file extension of
 * either URI, then the URL shape. The native library flag decides between software decoding and
 * the system player.
 */
package com.daldevik.player;

import android.os.Build;

import com.lanveto.config.PlaybackHelper;
import com.lanveto.player.localserver.AcosServer;
import com.lanveto.player.model.VideoType;
import com.lanveto.util.M3u8Utils;
import com.daldevik.simpleplayer.DecodeType;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Pick decode type for current play request and play result.
 */
public class DecodeTypeSelector {

    /**
     * Global switch. When it is set on API 16 and above, every System choice is replaced by EXO.
     */
    public static boolean useExoOnNewDevices = false; // 选择系统解码器或exo解码器

    private static boolean hasPlayableExtension(String uriStr) {
        // Both URIs passed in must be non-null, or toLowerCase throws. The Locale.US lowering
        // makes ".MP4" match ".mp4".
        uriStr = uriStr.toLowerCase(Locale.US);
        return uriStr.endsWith(".mp4") || uriStr.endsWith(".3gp")
                || uriStr.endsWith(".webm") || uriStr.endsWith(".mp3");
    }

    private static boolean isGoogleVideoUrl(String uriStr) {
        // Matches an https URL whose host ends in .googlevideo.com and whose path is
        // /videoplayback followed by a query string. The pattern is compiled on each call.
        Pattern pattern = Pattern.compile("https://[\\S]*(\\.googlevideo\\.com/videoplayback\\?).*");
        return pattern.matcher(uriStr).matches();
    }

    private static boolean isSoftDecodable(String uriStr) {
        return M3u8Utils.isM3u8(uriStr)
                && PlaybackHelper.isTsSupported();
    }

    /**
     * Get decode type
     */
    public DecodeType chooseDecodeType(PlayRequest playRequest, PlayResult result) {
        return (useExoOnNewDevices && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                ? chooseNonSystemDecodeType(playRequest, result)
                : resolveDecodeType(playRequest, result);
    }

    public DecodeType chooseNonSystemDecodeType(PlayRequest playRequest, PlayResult result) {
        DecodeType decodeType = resolveDecodeType(playRequest, result);
        return decodeType == DecodeType.System ? DecodeType.EXO : decodeType;
    }

    public DecodeType resolveDecodeType(PlayRequest playRequest, PlayResult result) {
        DecodeType decodeType;
        // Order matters: the request's system-player flag overrides VR, and VR overrides the video
        // type.
        if (playRequest.isCanPlayBySystemPlayer()) {
            decodeType = DecodeType.System;
        } else if (playRequest.isVr()) {
            decodeType = DecodeType.VR;
        } else if (playRequest.getVideoType() == VideoType.YouTubeVideo) {
            decodeType = DecodeType.System;
        } else if (playRequest.getVideoType() == VideoType.Torrent) {
            decodeType = DecodeType.Soft;
        } else {
            // Either the requested URI or the resolved URI may carry the extension. Example: a
            // page URI with no extension that resolves to ".../a.webm" still picks System.
            boolean canPlayBySystemDecode = hasPlayableExtension(playRequest.getUri()) || hasPlayableExtension(result.getUriStr());
            if (canPlayBySystemDecode){
                decodeType = DecodeType.System;
            } else {
                if (isGoogleVideoUrl(result.getUriStr())) {
                    return DecodeType.System;
                }

                if (isSoftDecodable(result.getUriStr())) {
                    return DecodeType.System;
                } else if (AcosServer.IS_LIBRARY_LOAD_OK) {
                    return DecodeType.Soft;
                } else {
                    decodeType = DecodeType.System;
                }
            }
        }
        return decodeType;
    }
}
