package com.lanveto.host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's part on the Robolectric host: storage mounted with free space on it, and the
 * services of the manifest created and bound when the app binds them.
 */
public final class Device {
    /** Free space the host reports by default: 4 GiB in 4 KiB blocks. */
    public static final int FREE_BLOCKS = 1 << 20;

    private Device() {
    }

    public static void prepareStorage(Application app) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setFreeBlocks(app, FREE_BLOCKS);
    }

    /**
     * The media player's renderer: every data source the app plays is a media of 10 minutes,
     * prepared at once (ShadowMediaPlayer plays only sources it has a MediaInfo for).
     */
    public static void provideMediaInfo() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10 * 60 * 1000, 0));
    }

    /** Sets the free space of every storage root the app writes under. */
    public static void setFreeBlocks(Application app, int freeBlocks) {
        for (File root : new File[]{Environment.getExternalStorageDirectory(), Environment.getDataDirectory(),
                app.getFilesDir().getParentFile()}) {
            ShadowStatFs.registerStats(root, FREE_BLOCKS * 2, freeBlocks, freeBlocks);
        }
    }

    /**
     * Runs the app's start with the manifest's services bindable: each bind finds its service
     * here and gets its connection posted to the main looper, after the service's onCreate.
     */
    public static void startWithServices(Application app, Runnable start) {
        List<Service> services = new ArrayList<>();
        try {
            ServiceInfo[] infos = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo info : infos == null ? new ServiceInfo[0] : infos) {
                Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
                Intent intent = new Intent(app, type);
                Service service = Robolectric.buildService(type, intent).get();
                // The service's onBind runs here, before the app's start and before the service's
                // onCreate (called only after start.run()), unlike Android, which always calls a
                // service's onCreate before its onBind.
                Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                        new ComponentName(app, type), service.onBind(intent));
                services.add(service);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        start.run();
        for (Service service : services) {
            service.onCreate();
        }
    }
}
