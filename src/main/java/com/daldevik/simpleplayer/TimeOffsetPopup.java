/*
 * Popup for nudging an offset in 0.1-second steps. Each change updates a seconds label and is
 * pushed to the OffsetListener. A tap on either step button moves the offset once. A long press
 * starts a chain in which each handler message steps once and, while repeating is true, queues the
 * next step 100 ms later. Lifting or cancelling the touch clears repeating and removes queued
 * messages, which ends the chain.
 */
package com.daldevik.simpleplayer;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanveto.download.dialog.StringUtil;
import com.lanveto.utorrent.R;

public class TimeOffsetPopup extends BasePopupWindow implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    private float offsetSeconds = 0;
    private boolean repeating = false;
    private TextView offsetLabel;
    private OffsetListener offsetListener;

    private final TimeOffsetHandler handler;
    private View offsetView;

    public TimeOffsetPopup(Context context, OffsetListener listener) {
        super(context, null);
        this.offsetListener = listener;
        this.handler = new TimeOffsetHandler(this);
    }

    final void adjustOffset(boolean increase) {
        // Repeated float steps accumulate rounding, so ten steps from 0 land near, but not exactly
        // on, 1.0.
        offsetSeconds += (increase ? 0.1 : -0.1);
        updateLabel();
        if (repeating) {
            // Re-queuing only while repeating lets onTouch end the chain by clearing the flag.
            handler.sendEmptyMessageDelayed(increase ? 1 : 2, 100);
        }
    }

    private void updateLabel() {
        offsetLabel.setText(StringUtil.formatDouble(offsetSeconds, 0.0d) + "  S");
        if (offsetListener != null) {
            offsetListener.onOffsetChanged(offsetSeconds);
        }
    }

    @Override
    protected View createContentView() {
        // Views are inflated once and reused, so the label keeps its text across showings.
        if (offsetView == null) {
            offsetView = View.inflate(context, R.layout.cd, null);
            offsetView.findViewById(R.id.j7).setOnClickListener(this);
            offsetView.findViewById(R.id.j8).setOnClickListener(this);
            offsetView.findViewById(R.id.j9).setOnClickListener(this);
            offsetView.findViewById(R.id.j8).setOnLongClickListener(this);
            offsetView.findViewById(R.id.j9).setOnLongClickListener(this);
            offsetView.findViewById(R.id.j8).setOnTouchListener(this);
            offsetView.findViewById(R.id.j9).setOnTouchListener(this);
            offsetLabel = (TextView) offsetView.findViewById(R.id.j_);
        }
        return offsetView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.j7) {
            dismiss();
        } else if (v.getId() == R.id.j8) {
            offsetSeconds -= 0.1f;
            updateLabel();
        } else if (v.getId() == R.id.j9) {
            offsetSeconds += 0.1f;
            updateLabel();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.j8) {
            // Returning true consumes the long press, so releasing it does not also fire onClick
            // and add an extra step.
            repeating = true;
            handler.sendEmptyMessageDelayed(2, 100);
        } else if (v.getId() == R.id.j9) {
            repeating = true;
            handler.sendEmptyMessageDelayed(1, 100);
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                repeating = false;
                // Clearing every message also drops a step that was already queued, so no step
                // lands after release.
                handler.removeCallbacksAndMessages(null);
                break;
            case MotionEvent.ACTION_DOWN:
                break;
        }
        // Returning false lets the button still run its normal click and long-click handling.
        return false;
    }
}
