/*
 * Turns queued messages into offset steps on a TimeOffsetPopup: what 1 raises the offset and what
 * 2 lowers it, and other codes do nothing. The popup is held weakly, so messages that arrive after
 * it has been collected are dropped.
 */
package com.daldevik.simpleplayer;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class TimeOffsetHandler extends Handler {
    WeakReference<TimeOffsetPopup> offsetRef;

    TimeOffsetHandler(TimeOffsetPopup timeOffsetPopup) {
        this.offsetRef = new WeakReference<>(timeOffsetPopup);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        TimeOffsetPopup popup = offsetRef.get();
        if (popup != null) {
            switch (msg.what) {
                case 1:
                    popup.adjustOffset(true);
                    break;
                case 2:
                    popup.adjustOffset(false);
                    break;
            }
        }
    }
}
