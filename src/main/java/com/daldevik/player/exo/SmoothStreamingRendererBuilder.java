/*
 * Has the same shape as the Dash builder: a URL string parsed with Uri.parse and passed to the
 * base class.
 */
package com.daldevik.player.exo;

import android.content.Context;
import android.net.Uri;

/**
 * A SmoothStreaming stream. The DRM callback is not used.
 */
public class SmoothStreamingRendererBuilder extends RendererBuilder {

    public SmoothStreamingRendererBuilder(Context context, String userAgent, String url, Object drmCallback) {
        super(context, userAgent, Uri.parse(url));
    }
}
