/*
 * Holds its activity through a weak reference, so queued messages don't keep a closed activity
 * alive. On message 2 it calls the controller's play with null and 0, and it ignores every other
 * message.
 */
package com.daldevik.simpleplayer;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class PlayerActivityHandler extends Handler {

    WeakReference<PlayerActivityV2> activityRef;

    PlayerActivityHandler(PlayerActivityV2 activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Null once the activity has been collected; the message is then dropped.
        PlayerActivityV2 activity = activityRef.get();
        // message 2 is the periodic timer tick
        if (activity != null && msg.what == 2) {
            activity.controller.play(null, 0);
        }
    }
}
