/*
 * Receives the play mode resolved for the controller's current request and turns it into a running
 * core player. It writes the new core into the controller and starts it with the controller's
 * stored request. Failures are reported through the controller's error path.
 */
package com.daldevik.player;

import com.lanveto.utorrent.R;
import com.daldevik.helper.Logger;

class PlayModeJudge implements PlayModeCallback {

    final PlayerController controller;

    PlayModeJudge(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onPlayModeResolved(PlayMode playMode) {
        if (Logger.DEBUG) {
            Logger.trace("PlayerController", "playModeJudge", "result = " + playMode + ", cancel = " + controller.cancelled);
        }
        // A result that arrives after cancel() is dropped, so no core is built for a request that
        // was abandoned.
        if (controller.cancelled) {
            return;
        }
        // A null mode arises for a torrent when the native library did not load.
        if (playMode == null) {
            controller.notifyPlayerError(controller.context.getString(R.string.dt));
        } else {
            controller.corePlayer = PlayerCoreFactory.createPlayerCore(controller.context.getApplicationContext(), playMode, controller.playListener);
            // The factory returns null for modes it has no case for, such as YouTube.
            if (controller.corePlayer == null) {
                controller.notifyPlayerError(controller.context.getString(R.string.du));
            } else {
                controller.corePlayer.execute(controller.playRequest);
            }
        }
    }
}
