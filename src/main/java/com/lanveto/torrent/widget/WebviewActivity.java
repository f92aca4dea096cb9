/*
 * Shows one web page in a WebView, taking its address from the launching intent. onCreate inflates
 * the layout, bindViews wires the progress bar, URL interception and download handling, and
 * readIntent then loads the page, so the WebView must exist before the load. Downloads that the
 * page starts go to the app's download helper. The lifecycle methods pause and resume the WebView,
 * turn JavaScript on in onResume and off in onStop, and on destroy clear its cache, its history
 * and a static callback field.
 */
package com.lanveto.torrent.widget;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lanveto.download2.DownloadHelper;
import com.lanveto.download2.DownloadRequest;
import com.lanveto.download2.DownloadType;
import com.lanveto.player.base.BaseActivity;
import com.lanveto.util.IntentExtras;
import com.lanveto.utorrent.R;
import com.daldevik.helper.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebviewActivity extends BaseActivity {

    private WebView webView;
    ProgressBar progressBar;
    private String url = null;
    private boolean openSearch;
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress of 10 or less is drawn as 10, so 3 shows 10 and 40 shows 40. At 100 the bar
            // is hidden, and any later progress event shows it again.
            progressBar.setVisibility(View.VISIBLE);
            if (newProgress <= 10) {
                progressBar.setProgress(10);
            } else {
                progressBar.setProgress(newProgress);
            }
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }


        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    private WebViewClient viewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug(TAG, "WebviewActivity shouldOverrideUrlLoading: " + url);
            boolean stopLoading = false;
            // These schemes are sent to whatever app handles ACTION_VIEW, and returning true stops
            // the WebView from loading them, also when no app handles them. Every other URL loads
            // in place.
            if (url.startsWith("market://") || url.startsWith("vnd:youtube")
                    || url.startsWith("tel:") || url.startsWith("mailto:")) {
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                }
                stopLoading = true;
            }
            return stopLoading;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };

    private void loadContent(String url) {
        Logger.debug(TAG, "WebviewActivity loadContent url: " + url);
        webView.loadUrl(url);
    }


    private void clearWebCache() {
        webView.clearCache(true);
        webView.clearHistory();
    }

    /**
     * Sets a static sConfigCallback field inside the WebView implementation to null through
     * reflection. A missing class or field, or denied access, is ignored, so on builds without the
     * field the call does nothing.
     */
    private void clearConfigCallback() {
        // Below API 16 the field's class is reached from WebView's own mWebViewCore field, through
        // the type of its mBrowserFrame field; from 16 on the class is looked up by name.
        if (Build.VERSION.SDK_INT < 16) {
            try {
                Field webViewCoreField = WebView.class.getDeclaredField("mWebViewCore");
                Class<?> webViewCoreObj = webViewCoreField.getType();
                Field browserFrameField = webViewCoreObj.getDeclaredField("mBrowserFrame");
                Class<?> browserFrameObj = browserFrameField.getType();
                Field sConfigCallbackField = browserFrameObj.getDeclaredField("sConfigCallback");
                sConfigCallbackField.setAccessible(true);
                // Both arguments are null because the field is static, so no instance is needed
                // and the value is cleared.
                sConfigCallbackField.set(null, null);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        } else {
            try {
                Class BrowserFrame = Class.forName("android.webkit.BrowserFrame");
                Field sConfigCallbackField = BrowserFrame.getDeclaredField("sConfigCallback");
                if (sConfigCallbackField != null) {
                    sConfigCallbackField.setAccessible(true);
                    sConfigCallbackField.set(null, null);
                }
            } catch (NoSuchFieldException e) {
            } catch (ClassNotFoundException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    protected void bindViews() {
        // Relies on setContentView having run first in onCreate.
        webView = (WebView) findViewById(R.id.ja);
        progressBar = (ProgressBar) findViewById(R.id.jb);
        progressBar.setMax(100);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(viewClient);
        // Each download the page starts becomes a public download request that carries the URL and
        // MIME type; an empty URL is logged and dropped.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Logger.debug(TAG, "网页中的下载链接: " + url);
                Logger.debug(TAG, "网页中的下载描述: " + contentDisposition);
                Logger.debug(TAG, "网页中的下载文件长度: " + contentLength);
                Logger.debug(TAG, "网页中的下载文件mimetype: " + mimetype);
                if (!TextUtils.isEmpty(url)) {
                    DownloadRequest request = new DownloadRequest(DownloadType.Public);
                    request.setUrl(url);
                    request.setMimeType(mimetype);
                    DownloadHelper.startDownload(WebviewActivity.this, request);
                }
            }
        });

    }

    /**
     * The bundle argument is not read; the URL and the search flag come only from the launching
     * intent's extras.
     */
    protected void readIntent(Bundle bundle) {
        Intent intent = getIntent();
        url = IntentExtras.getStringExtra(intent, "webUrl");
        openSearch = IntentExtras.getBooleanExtra(intent, "isOpenSearch", false);
        loadContent(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView's own history first, and leaves the activity only when there is
        // nothing to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (openSearch) {
            }
            finish();
            super.onBackPressed();
        }
    }

    public void onClick(View v) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debugWithCategory(TAG, "lifeCycle", "taskId = " + getTaskId());
        setContentView(R.layout.cg);
        getToolbar().setVisibility(View.GONE);
        // bindViews must come before readIntent, because loadContent uses the webView that
        // bindViews finds.
        bindViews();
        readIntent(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and clears the disk cache as well as the history, then the
        // static callback field.
        clearWebCache();
        clearConfigCallback();
    }

    @Override
    protected void onPause() {
        try {
            // Reflection looks up the public onPause method by name; a lookup or invocation
            // failure is printed, and super.onPause still runs.
            Method m = webView.getClass().getMethod("onPause");
            m.invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Method m = webView.getClass().getMethod("onResume");
            m.invoke(webView, (Object[]) null);
            // JavaScript is re-enabled inside the try, so if the reflective onResume call throws
            // it stays as onStop left it.
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        webView.getSettings().setJavaScriptEnabled(false);
    }
}
