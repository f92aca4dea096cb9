/*
 * Touch layer for a player that takes every touch and feeds it to a GestureDetector wired to a
 * PlayerGestureListener. The results come back as handler messages through GestureHandler. Those
 * messages drive lazily created brightness, volume and seek popups, and are passed on to a
 * GestureCallback for seeking and for gesture start and end. A release schedules the tracker's
 * hide messages, which dismiss the popups. Popup creation requires the view's context to be an
 * Activity.
 */
package com.daldevik.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.daldevik.fragment.BrightnessPopup;
import com.daldevik.fragment.PlayerGestureListener;
import com.daldevik.fragment.TimeInfoPopup;
import com.daldevik.fragment.VolumePopup;

public class GestureLayerView extends RelativeLayout {
    private GestureCallback listener;
    private BrightnessPopup brightnessPopup;
    private VolumePopup volumePopup;
    private TimeInfoPopup seekPopup;

    private GestureDetector gestureDetector;
    private GestureHandler gestureHandler;
    private PlayerGestureListener gestureTracker;

    /**
     * When false, touches fall through to the default layout handling and no gestures are tracked.
     */
    private boolean active = true;
    /**
     * When true, the update methods handle only their hide messages and gesture-end callbacks are
     * suppressed, but gesture start still reaches the listener.
     */
    private boolean onlyResponseSingleTap = false;

    public GestureLayerView(Context context) {
        this(context, null);
    }

    public GestureLayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureLayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestures();
    }

    /**
     * Receives the codes routed here by GestureHandler. The volume-hide code dismisses the
     * brightness popup. Any other code shows the popup, creating it once on first use, and passes
     * progress to adjustBrightness.
     */
    final void updateBrightness(int status, int progress) {
        // normal case is dismiss brightness popup
        if (status == PlayerGestureListener.MSG_VOLUME_HIDE) {
            if (brightnessPopup != null && brightnessPopup.isShowing()) {
                brightnessPopup.dismiss();
            }
        } else if( !onlyResponseSingleTap ) {
            // prepare brightnessPopup
            if (brightnessPopup == null) {
                // The cast throws ClassCastException unless the view's context is an Activity.
                Activity attachedActivity = (Activity) getContext();
                brightnessPopup = new BrightnessPopup(attachedActivity, this);
            }

            // show brightness popup first
            if (!brightnessPopup.isShowing()) {
                brightnessPopup.show();
            }

            // adjust brightness
            brightnessPopup.adjustBrightness(progress);
        }
    }

    /**
     * Builds a seek target from the listener's position, clamped to 0..duration, shows it in the
     * popup, and commits it on stage 1. The interval is multiplied by 1000 first. Example:
     * position 30000 and interval 5 backward give 25000, while position 3000 backward gives -2000,
     * which clamps to 0. With no listener, position and duration are both 0, so every target is 0.
     */
    final void updateSeek(int status, int seekInterval, int seekStage) {
        boolean isSeekDown;
        int currentPosition;
        int totalDuration;

        // normal case is dismiss seek popup
        if (status == PlayerGestureListener.MSG_SEEK_HIDE) {
            if (seekPopup != null && seekPopup.isShowing()) {
                seekPopup.dismiss();
            }
        } else if( !onlyResponseSingleTap ) {
            currentPosition = null == listener ? 0 : listener.getCurrentPosition();
            totalDuration = null == listener ? 0 : listener.getDuration();

            // compute target seek position
            int seekTarget = currentPosition;
            if (PlayerGestureListener.MSG_SEEK_BACKWARD == status) {
                seekTarget = currentPosition - seekInterval * 1000;
                seekTarget = seekTarget < 0 ? 0 : seekTarget;
            } else if (PlayerGestureListener.MSG_SEEK_FORWARD == status) {
                seekTarget = currentPosition + seekInterval * 1000;
                seekTarget = seekTarget > totalDuration ? totalDuration : seekTarget;
            }

            // prepare status view
            if (seekPopup == null) {
                Activity attachedActivity = (Activity) getContext();
                seekPopup = new TimeInfoPopup(attachedActivity, this);
            }

            // show seek popup first
            if (!seekPopup.isShowing()) {
                // Duration is passed only when the popup is first shown, not on each update.
                seekPopup.showDuration(null == listener ? 0 : listener.getDuration());
            }

            // fast forward or backward; stage 1 commits the seek
            if (seekStage != 1) {
                isSeekDown = (seekStage == PlayerGestureListener.MSG_SEEK_FORWARD);
                seekPopup.showStatus(seekTarget, isSeekDown);
            }

            // notify listener of the seek target
            if (seekStage == 1 && null != listener) {
                listener.onSeek(seekTarget);
            }
        }
    }

    /**
     * Order matters: the handler must exist before the tracker that posts to it, and the tracker
     * before the detector that calls it.
     */
    private void initGestures() {
        gestureHandler = new GestureHandler(this);
        gestureTracker = new PlayerGestureListener(gestureHandler);
        gestureDetector = new GestureDetector(getContext(), gestureTracker);
    }

    final void updateVolume(int status, int progress) {
        // normal case is dismiss loudness popup
        if (status == PlayerGestureListener.MSG_BRIGHTNESS_HIDE) {
            if (volumePopup != null && volumePopup.isShowing()) {
                volumePopup.dismiss();
            }
        } else if( !onlyResponseSingleTap ) {
            // prepare volumePopup
            if (volumePopup == null) {
                Activity attachedActivity = (Activity) getContext();
                volumePopup = new VolumePopup(attachedActivity, this);
            }

            // show loudness popup first
            if (!volumePopup.isShowing()) {
                volumePopup.show();
            }

            // adjust loudness
            volumePopup.adjustVolume(progress);
        }
    }

    final void notifyGestureStart() {
        if (listener != null) {
            listener.onGestureStart();
        }
    }

    /**
     * In single-tap-only mode this returns early, so the listener gets gesture starts but no ends.
     */
    final void notifyGestureEnd() {
        if( onlyResponseSingleTap ) {
            return ;
        }
        if (listener != null) {
            listener.onGestureEnd();
        }
    }

    /**
     * A null token removes every queued callback and message, so no popup update or listener call
     * arrives after this returns.
     */
    public void cancelPendingMessages() {
        if (gestureHandler != null) {
            gestureHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercepts, so child views never receive touches and every event reaches
        // onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!active) {
            return super.onTouchEvent(event);
        }

        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        switch (action) {
            // On release, the tracker schedules its hide messages, which dismiss any popups that
            // are showing.
            case MotionEvent.ACTION_UP:
                gestureTracker.scheduleHide();
                break;
        }

        return true;
    }

    public void setActiveStatus(boolean active) {
        this.active = active;
    }

    public void setOnlyResponseSingleTapEvent(boolean isOnlyResponseSingleTap) {
        this.onlyResponseSingleTap = isOnlyResponseSingleTap;
    }

    public void setScreenOrientation(boolean isLandscape) {
        gestureTracker.selectThresholds(isLandscape);
    }

    public void setGestureCallback(GestureCallback listener) {
        this.listener = listener;
    }

}
