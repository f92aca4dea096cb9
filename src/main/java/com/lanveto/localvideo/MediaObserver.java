package com.lanveto.localvideo;

import android.database.ContentObserver;
import android.os.Handler;

import com.lanveto.util.AppGlobals;
import com.daldevik.helper.ScreenUtils;

/**
 * Forwards media-store changes to the ChangeListener, skipped while disabled or when
 * ScreenUtils.isRestricted is true. It must be built on a looper thread, because new Handler()
 * binds to that looper.
 */
public class MediaObserver extends ContentObserver {
    final FileScanner scanner;
    private boolean enabled = true;
    private final ChangeListener listener;

    public MediaObserver(FileScanner scanner, ChangeListener listener) {
        super(new Handler());
        this.scanner = scanner;
        this.listener = listener;
    }

    protected void setEnabled(boolean value) {
        this.enabled = value;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (enabled) {
            boolean restricted =
                    ScreenUtils.isRestricted(AppGlobals.getAppContext());
            if (!restricted) {
                listener.onChanged();
            }
        }
    }
}
