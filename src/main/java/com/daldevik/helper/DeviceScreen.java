/*
 * Derives lengths that do not depend on orientation from the raw screen width and height, so
 * callers get the same answer whichever way the device is held.
 */
package com.daldevik.helper;

import com.lanveto.util.ScreenSize;

/**
 * Screen sizes in pixels, taken from ScreenSize. The landscape and portrait lengths are the
 * vertical span in each orientation: the short side in landscape, the long side in portrait.
 */
public class DeviceScreen {

    public static int getScreenWidth() {
        return ScreenSize.getScreenWidth();
    }

    public static int getScreenHeight() {
        return ScreenSize.getScreenHeight();
    }

    public static int getLongSide() {
        return Math.max(getScreenWidth(), getScreenHeight());
    }

    public static int getShortSide() {
        return Math.min(getScreenWidth(), getScreenHeight());
    }

    /**
     * On a 1080 x 1920 screen, this returns 1080 in either orientation and getPortraitLength
     * returns 1920.
     */
    public static int getLandscapeLength() {
        return getShortSide();
    }

    public static int getPortraitLength() {
        return getLongSide();
    }
}
