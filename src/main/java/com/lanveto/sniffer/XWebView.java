/*
 * Keeps the chrome client set by callers apart from the internal one that is installed on the
 * WebView.
 */
package com.lanveto.sniffer;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView whose own XWebChromeClient swallows JS dialogs; the client set from outside is kept here
 * and gets the progress that XWebChromeClient passes on.
 */
public class XWebView extends WebView {
    private WebChromeClient chromeClient;

    public XWebView(Context context) {
        super(context);
        // super is called because this class's own setWebChromeClient only stores the client.
        super.setWebChromeClient(new XWebChromeClient(this));
    }

    public XWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setWebChromeClient(new XWebChromeClient(this));
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Callers never replace the installed XWebChromeClient; their client is only kept here.
        chromeClient = client;
    }

    @Override
    public WebChromeClient getWebChromeClient() {
        return chromeClient;
    }
}
