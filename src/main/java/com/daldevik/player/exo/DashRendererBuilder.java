/*
 * Parses the URL string with Uri.parse and passes it up; nothing but its type tells it apart from
 * the other builders.
 */
package com.daldevik.player.exo;

import android.content.Context;
import android.net.Uri;

/**
 * A Dash stream. The DRM callback is not used.
 */
public class DashRendererBuilder extends RendererBuilder {

    public DashRendererBuilder(Context context, String userAgent, String url, Object drmCallback) {
        super(context, userAgent, Uri.parse(url));
    }
}
