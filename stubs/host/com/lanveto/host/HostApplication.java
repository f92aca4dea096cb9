package com.lanveto.host;

import com.lanveto.utorrent.UTorrentApplication;

/**
 * The app's own Application as the Robolectric host runs it (robolectric.properties names it):
 * the device's part comes first, as on a device that has booted before the app starts, and the
 * manifest's services are bound for real once the app binds them.
 */
public class HostApplication extends UTorrentApplication {

    @Override
    public void onCreate() {
        Device.prepareStorage(this);
        Device.provideMediaInfo();
        Device.startWithServices(this, super::onCreate);
    }
}
