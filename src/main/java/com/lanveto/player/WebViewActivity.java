/*
 * Shows a single page in a JavaScript-enabled XWebView, starting from the URL passed in the launch
 * intent. onCreate reads the extras, binds the views and attaches the two clients, then loads the
 * page. The clients keep loadUrl and the address text in step with each page start and finish, and
 * drive the top progress bar. Back steps through the web history before leaving, and the title
 * icon either stops the current load or closes the screen, depending on the state last set through
 * setTitleImage. The web view is paused, resumed and destroyed along with the activity.
 */
package com.lanveto.player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanveto.player.base.BaseActivity;
import com.lanveto.sniffer.XWebView;
import com.lanveto.util.IntentExtras;
import com.lanveto.utorrent.R;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "WebviewActivity";

    /**
     * Open-type values, read from the EXTRA_OPEN_TYPE extra into mOpenType.
     */
    public static final int OPEN_SEARCH = 1;

    public static final int OPEN_SNIFFER = 2;
    /**
     * open type 标识
     */
    public static final String EXTRA_OPEN_TYPE = "openType";

    public static final String PARAMS_WEB_URL = "webUrl";

    public static final String PARAMS_VIDEO_MODE = "videoModel";
    /**
     * Current address: the launch URL at first, then each URL reported by a page start or finish.
     */
    String loadUrl = null;

    private int mOpenType = OPEN_SEARCH;
    private XWebView mWebView;
    TextView mSearchUrlTxt;
    ProgressBar mProgressBar;

    private boolean isShowClose = false;
    private ImageView titleImage;



    private WebChromeClient mChrome = new WebChromeClient(){

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mProgressBar.setVisibility(View.VISIBLE);
            // Clamps low values so the visible bar never shows less than 10: progress 3 shows 10,
            // 45 shows 45, and 100 hides the bar.
            if (newProgress <= 10) {
                mProgressBar.setProgress(10);
            } else {
                mProgressBar.setProgress(newProgress);
            }
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            }

            super.onProgressChanged(view, newProgress);
        }
    };

    private WebViewClient mViewClient = new WebViewClient(){

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            loadUrl = url;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if(mSearchUrlTxt!=null)
                mSearchUrlTxt.setText(url);
            loadUrl = url;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d8);
        // Order matters: initData must fill loadUrl, and findViews must bind mWebView and
        // mSearchUrlTxt, before loadContent uses them.
        initData(savedInstanceState);
        findViews();
        loadContent(loadUrl);
    }

    private void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        loadUrl = IntentExtras.getStringExtra(intent, PARAMS_WEB_URL);
        // Passes OPEN_SNIFFER as the default value when reading the open type.
        mOpenType = IntentExtras.getIntExtra(intent, EXTRA_OPEN_TYPE, OPEN_SNIFFER);
    }

    private void findViews() {
        //网页视图
        mWebView = (XWebView) findViewById(R.id.ir);
        // The progress bar is bound before initWebView attaches the chrome client that updates it.
        mProgressBar = (ProgressBar) findViewById(R.id.iq);
        mProgressBar.setMax(100);
        initWebView(mWebView);
        titleImage = (ImageView) findViewById(R.id.li);
        titleImage.setOnClickListener(this);
        setTitleImage(false);
        mSearchUrlTxt = (TextView) findViewById(R.id.lj);
    }


    private void initWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(mChrome);
        webView.setWebViewClient(mViewClient);
    }

    @Override
    protected void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    private void loadContent(final String url) {
        mSearchUrlTxt.setText(loadUrl);
        mWebView.loadUrl(url);
    }

    public void setTitleImage(boolean showClose) {
        isShowClose = showClose;
        if (isShowClose) {
            titleImage.setImageResource(R.drawable.bh);
        } else {
            titleImage.setImageResource(R.drawable.bg);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the web view's history first, and the activity closes only when no history is
        // left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
            super.onBackPressed();
        }
    }


    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.li){
            // While the close icon is shown, a click stops loading and switches back to the other
            // icon instead of leaving.
            if (isShowClose) {
                mWebView.stopLoading();
                setTitleImage(false);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }
}
