package com.lanveto.localvideo;

/**
 * Called by MediaObserver, on its handler's looper, when observed media content changes.
 */
public interface ChangeListener {
    public void onChanged();
}
