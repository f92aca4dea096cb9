package com.lanveto.subs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class ProviderHandler extends Handler
{
    WeakReference<SubtitleProvider> provider;

    ProviderHandler(SubtitleProvider provider) {
        // The handler is bound to the main looper, so results reach the callback there whatever
        // thread posted them. The weak reference keeps pending messages from holding the provider.
        super(Looper.getMainLooper());
        this.provider = new WeakReference<SubtitleProvider>(provider);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        SubtitleProvider curProvider = provider.get();
        if (curProvider != null && msg.what == 1) {
            // 处理消息
            curProvider.dispatchResult((Subtitle) msg.obj);
        }
    }
}
