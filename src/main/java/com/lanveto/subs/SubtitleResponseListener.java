/*
 * Runs when the string request succeeds. It parses the body using the URL and the optional type,
 * then posts the result, possibly null, as a code 1 message so dispatchResult runs on the main
 * looper.
 */
package com.lanveto.subs;

import android.os.Message;

import com.android.volley.Response;

class SubtitleResponseListener implements Response.Listener<String> {
    final SubtitleProvider provider;
    final String url;
    final String type;

    SubtitleResponseListener(SubtitleProvider provider, String url, String type) {
        this.provider = provider;
        this.url = url;
        this.type = type;
    }

    @Override
    public void onResponse(String response) {
        Subtitle subtitle = provider.parseSubtitle(url, response, type);
        Message msg = provider.handler.obtainMessage(1);
        msg.obj = subtitle;
        msg.sendToTarget();
    }
}
