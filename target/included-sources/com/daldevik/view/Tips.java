package com.daldevik.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveto.utorrent.R;

/**
 * Status overlay for loading, plain-text and retry states; the whole view is the click target.
 */
public class Tips extends RelativeLayout implements View.OnClickListener {

    private TipType tipType;
    private RelativeLayout tipContainer;
    private TextView tipText;
    private RetryListener retryCallback;

    public Tips(Context context) {
        this(context, null);
    }

    public Tips(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Tips(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        this.setOnClickListener(this);
        inflate(context, R.layout.cf, this);
        tipContainer = (RelativeLayout) findViewById(R.id.j1);
        tipText = (TextView) findViewById(R.id.i2);
    }

    public void showTip(TipType tipType) {
        showTip(tipType, null);
    }

    public void showTip(TipType tipType, String tipInfo) {
        if (null == tipType) {
            throw new IllegalArgumentException("should specific parameter tipType");
        }
        // Recorded before the switch so that onClick and getCurrentTipType see the latest type,
        // including HideTip.
        this.tipType = tipType;

        switch (tipType) {
            case LoadingTip:
                setVisibility(View.VISIBLE);
                tipContainer.setVisibility(View.VISIBLE);
                // Empty or null tipInfo falls back to the default loading text. The container is
                // shown only for this type.
                tipText.setText(TextUtils.isEmpty(tipInfo) ? getContext().getString(R.string.cn) : tipInfo);
                break;
            case SimpleTextTip:
                setVisibility(View.VISIBLE);
                tipContainer.setVisibility(View.GONE);
                // No fallback here: a null tipInfo shows empty text.
                tipText.setText(tipInfo);
                break;
            case Retry:
                setVisibility(View.VISIBLE);
                tipContainer.setVisibility(View.GONE);
                // Empty or null tipInfo falls back to the default retry text.
                tipText.setText(TextUtils.isEmpty(tipInfo) ? getContext().getString(R.string.fm) : tipInfo);
                break;
            case HideTip:
                setVisibility(View.GONE);
                break;
        }
    }

    public TipType getCurrentTipType() {
        return tipType;
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing unless the current type is Retry and a callback is set.
        if( TipType.Retry == tipType && null != retryCallback ) {
            retryCallback.onRetry();
        }
    }

    /**
     * Light uses color resources; dark uses a fixed black background with white text.
     */
    public void setStyle(boolean isLight) {
        if( isLight ) {
            setBackgroundColor(getResources().getColor(R.color.df));
            tipText.setTextColor(getResources().getColor(R.color.ck));
        } else {
            setBackgroundColor(Color.parseColor("#000000"));
            tipText.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    public void setTipCallback(RetryListener callback) {
        this.retryCallback = callback;
    }
}
