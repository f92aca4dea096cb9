/*
 * An overlay that shows one LoadState tip at a time over the player. It inflates its layout into
 * itself on construction. showTip switches the spinner group, message and action button for the
 * state, and keeps the spinning animation running only while in Loading. The action button, back
 * button and full-screen button act through the PlayerControl set by setPlayerUICooperation and do
 * nothing until it is set, except full screen, which goes straight to ScreenUtils. tipType is
 * shared between showTip, updateLoadingProgress and onClick.
 */
package com.daldevik.simpleplayer;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveto.utorrent.R;
import com.daldevik.fragment.PlayerControl;
import com.daldevik.helper.ScreenUtils;

/**
 * The loading layer above player ui
 */

public class UiPlayerTipLayer extends RelativeLayout implements View.OnClickListener  {

    private ImageView backButton;

    private TextView tipText;
    private TextView buttonText;
    private ImageView loadingImage;
    private PlayerControl playerUiCooperation;

    /**
     * The state on screen; null while hidden, so the next showTip of any type redraws.
     */
    private LoadState tipType;

    private View loadLayout;

    private ObjectAnimator animator;

    private ImageView fullScreenButton;


    public UiPlayerTipLayer(Context context) {
        this(context, null);
    }

    public UiPlayerTipLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UiPlayerTipLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.bu, this);


        loadingImage = (ImageView) findViewById(R.id.i1);
        tipText = (TextView) findViewById(R.id.i2);
        buttonText = (TextView) findViewById(R.id.i3);
        loadLayout = findViewById(R.id.i0);
        fullScreenButton = ((ImageView) findViewById(R.id.i5));
        fullScreenButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.i4);
        backButton.setOnClickListener(this);
        // A click listener on the layer itself makes it consume taps, so they do not reach the
        // player below.
        setOnClickListener(this);

        buttonText.setOnClickListener(this);


    }

    private void resetLayout() {

    }

    /**
     * The animator is built once and reused: one linear full turn per 1000 ms, restarting forever.
     * A hardware layer is used only while it spins.
     */
    private void startLoadingAnimation() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(loadingImage, "rotation", 0f, 360f);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setDuration(1000);
        }
        loadingImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        loadingImage.clearAnimation();
        animator.start();
    }


    private void stopLoadingAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        loadingImage.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    public void hideTip() {
        setVisibility(GONE);
        tipType = null;
    }

    /**
     * Ignored unless Loading is showing; it replaces the message with the formatted progress.
     */
    public void updateLoadingProgress(int progress) {
        if (tipType == LoadState.Loading) {
            tipText.setText(getResources().getString(R.string.cp, progress));
        }
    }

    public void showTip(LoadState tipType, String message) {
        if (tipType == null) {
            throw new IllegalArgumentException("param TipLayerType is null");
        }
        // A repeat of the current type is ignored unless it is SimpleText. For example,
        // showTip(Loading, "A") followed by showTip(Loading, "B") keeps "A"; updateLoadingProgress
        // changes Loading text.
        if (this.tipType != tipType || tipType == LoadState.SimpleText) {
            if (tipType == LoadState.Loading) {
                startLoadingAnimation();
            } else {
                stopLoadingAnimation();
            }

            resetLayout();
            this.tipType = tipType;
            setVisibility(VISIBLE);

            // Each case starts with the spinner group and the button hidden and turns on only what
            // it needs.
            loadLayout.setVisibility(GONE);
            buttonText.setVisibility(GONE);
            switch (tipType) {
                case LoadingStop:
                    loadLayout.setVisibility(VISIBLE);
                    tipText.setText("");
                    break;
                case Loading:
                    loadLayout.setVisibility(VISIBLE);
                    tipText.setText(TextUtils.isEmpty(message) ? getContext().getString(R.string.cn) : message);
                    break;
                case SimpleText:
                    tipText.setText(message);
                    break;
                case StopLoad:
                    tipText.setText(getContext().getString(R.string.ft));
                    buttonText.setText(getContext().getString(R.string.fo));
                    buttonText.setVisibility(VISIBLE);
                    break;
                case ErrorRetry:
                    tipText.setText(TextUtils.isEmpty(message) ? getContext().getString(R.string.fu) : message);
                    buttonText.setText(getContext().getString(R.string.fm));
                    buttonText.setVisibility(VISIBLE);
                    break;
            }
        }
    }

    public void resetTip() {
    }

    public LoadState getCurrentTipLayerType() {
        return tipType;
    }

    /**
     * The button's action follows the tip on screen: ErrorRetry replays the video, StopLoad
     * continues loading, and any other tip does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.i4) {
            if (playerUiCooperation != null) {
                playerUiCooperation.goBack();
            }
        } else if (v.getId() == R.id.i3) {
            if (playerUiCooperation != null) {
                if (tipType == LoadState.ErrorRetry) {
                    playerUiCooperation.replay();
                } else if (tipType == LoadState.StopLoad) {
                    playerUiCooperation.continueLoading();
                }
            }
        } else if (v.getId() == R.id.i5) {
            // Requires the context to be an Activity.
            ScreenUtils.setLandscape((Activity) getContext(), true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLoadingAnimation();
        // Dropping the animator releases its hold on the image; startLoadingAnimation builds a new
        // one when needed.
        animator = null;
    }

    /**
     * The full-screen button is offered only while not in landscape.
     */
    public void setLandscape(boolean isLandscape) {
        fullScreenButton.setVisibility(isLandscape ? GONE : VISIBLE);
        // The back icon follows the same landscape choice as the full-screen button.
        backButton.setImageResource(isLandscape?R.drawable.bl : R.drawable.bm);
    }

    public void setPlayerUICooperation(PlayerControl playerUiCooperation) {
        this.playerUiCooperation = playerUiCooperation;
    }
}
