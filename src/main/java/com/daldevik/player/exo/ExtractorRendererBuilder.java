/*
 * Takes an already parsed Uri, unlike the stream builders, and passes it up unchanged.
 */
package com.daldevik.player.exo;

import android.content.Context;
import android.net.Uri;

/**
 * A plain media file (mp4, webm, ...).
 */
public class ExtractorRendererBuilder extends RendererBuilder {

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        super(context, userAgent, uri);
    }
}
