package com.lanveto.download.dialog;

/**
 * Has no methods; it is only passed to createUrlUpdater.
 */
public interface UrlUpdateListener {
}
