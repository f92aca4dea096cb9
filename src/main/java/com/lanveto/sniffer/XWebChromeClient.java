package com.lanveto.sniffer;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.daldevik.helper.Logger;

import java.lang.ref.WeakReference;

class XWebChromeClient extends WebChromeClient {
    /**
     * Weak, so this client does not keep the XWebView alive.
     */
    private WeakReference<XWebView> xWebViewRef;

    public XWebChromeClient(XWebView xWebView) {
        xWebViewRef = new WeakReference<XWebView>(xWebView);
    }

    /**
     * Returning true claims the alert as handled, so WebView shows no dialog of its own; the alert
     * is confirmed so the page goes on.
     */
    @Override
    public boolean onJsAlert(WebView webView, String url, String message,
                             final JsResult result) {
        result.confirm();
        return true;

    }

    @Override
    public boolean onJsBeforeUnload(WebView webView, String url,
                                    String message, JsResult result) {
        return super.onJsBeforeUnload(webView, url, message,
                result);
    }

    /**
     * Returning true keeps WebView from showing its own prompt dialog; the prompt is cancelled so
     * the page goes on.
     */
    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue,
                              final JsPromptResult result) {
        result.cancel();
        return true;
    }

    /**
     * Returning true keeps WebView from showing its own confirm dialog; the question is cancelled
     * so the page goes on.
     */
    @Override
    public boolean onJsConfirm(WebView webView, String url,
                               String message, JsResult result) {
        result.cancel();
        return true;

    }

    /**
     * Progress is passed on to the client set on the XWebView, if the view still exists.
     */
    @Override
    public void onProgressChanged(WebView webView, int progress) {
        if (Logger.DEBUG) {
            Logger.debug("XWebView", "onProgressChanged=" + progress);
        }
        if(xWebViewRef != null) {
            XWebView xWebView = xWebViewRef.get();
            if(xWebView != null) {
                WebChromeClient client = xWebView.getWebChromeClient();
                if(client != null) {
                    client.onProgressChanged(webView, progress);
                }
            }
        }
    }
}
