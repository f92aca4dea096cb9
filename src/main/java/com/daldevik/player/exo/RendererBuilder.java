/*
 * Holds the context, user agent and Uri that ExoMediaPlayer reads directly. The package-private
 * constructor keeps subclasses inside this package.
 */
package com.daldevik.player.exo;

import android.content.Context;
import android.net.Uri;

/**
 * What ExoMediaPlayer plays: the stream's address, and the kind of stream by subclass.
 */
public abstract class RendererBuilder {
    final Context context;
    final String userAgent;
    final Uri uri;

    RendererBuilder(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }
}
