/*
 * Parses the URL string with Uri.parse and hands the context, user agent and Uri to the base
 * class.
 */
package com.daldevik.player.exo;

import android.content.Context;
import android.net.Uri;

/**
 * An HLS (m3u8) stream.
 */
public class HlsRendererBuilder extends RendererBuilder {

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        super(context, userAgent, Uri.parse(url));
    }
}
