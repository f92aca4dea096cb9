package com.lanveto.subs;

import android.os.Message;

import com.lanveto.util.ThreadManager;

import java.lang.ref.WeakReference;

/**
 * The provider is held weakly so a queued load does not keep it alive. If it has been collected,
 * the task does nothing.
 */
class LoadTask implements Runnable {
    WeakReference<SubtitleProvider> provider;
    String path;

    LoadTask(SubtitleProvider provider, String path) {
        this.provider = new WeakReference<SubtitleProvider>(provider);
        this.path = path;
    }

    @Override
    public void run() {
        ThreadManager.lowerThreadPriority();
        SubtitleProvider curProvider = provider.get();
        if (curProvider != null) {
            Subtitle subtitle = null;
            // A null text from readFile makes parseSubtitle return null, and that null is still
            // posted.
            String text = curProvider.readFile(path);
            subtitle = curProvider.parseSubtitle(path, text, null);
            Message msg = curProvider.handler.obtainMessage(1);
            msg.obj = subtitle;
            msg.sendToTarget();
        }
    }
}
