/*
 * Handler that holds its owner only through a weak reference and dispatches a message only while
 * that owner is still reachable and, when it is an Activity, not finishing; otherwise the message
 * is dropped silently.
 */
package com.lanveto.sniffer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {
    private final WeakReference<T> ownerRef;

    public WeakHandler(T owner) {
        this(owner, Looper.getMainLooper());
    }

    public WeakHandler(T owner, Looper looper) {
        super(looper);
        // An owner is required; null fails here rather than leaving every message dropped.
        if (owner == null) {
            throw new NullPointerException("ownerInstance is null");
        }
        ownerRef = new WeakReference<>(owner);
    }

    public T getOwner() {
        return ownerRef != null ? ownerRef.get() : null;
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (ownerRef != null) {
            T owner = ownerRef.get();
            // Drop messages once the owner is gone or its activity is finishing
            if (owner != null
                    && (!(owner instanceof Activity) || !((Activity) owner).isFinishing())) {
                super.dispatchMessage(msg);
            }
        }
    }
}
