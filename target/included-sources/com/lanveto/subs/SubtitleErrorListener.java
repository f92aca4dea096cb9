package com.lanveto.subs;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class SubtitleErrorListener implements Response.ErrorListener {
    final SubtitleProvider provider;

    SubtitleErrorListener(SubtitleProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // An error posts message 1 with no object, so the listener receives null.
        provider.handler.obtainMessage(1).sendToTarget();
    }
}
