/*
 * Runs the fragment's delayed UI work by message code: 257 hides the controllers, 256 refreshes
 * progress, 258 shows the error-retry tip and 259 resumes a pending action.
 */
package com.daldevik.fragment;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class PlayerHandler extends Handler {

    /**
     * The weak reference lets the fragment be garbage-collected while messages are still queued.
     * Those messages are then dropped in handleMessage.
     */
    private WeakReference<PlayerUiFragment> fragmentRef;

    PlayerHandler(PlayerUiFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        PlayerUiFragment fragment = fragmentRef.get();
        if (msg == null || fragment == null) {
            return;
        }
        switch (msg.what) {
            case 257:
                fragment.setControllersHidden(true);
                break;
            case 256:
                // 每秒刷新一次进度
                if (fragment.updateProgress()) {
                    // The one-second loop continues only while updateProgress returns true.
                    sendEmptyMessageDelayed(256, 1000);
                }
                break;
            case 258:
                fragment.showErrorRetry();
                break;
            case 259:
                fragment.resumeFromPending();
                break;
        }
    }
}
