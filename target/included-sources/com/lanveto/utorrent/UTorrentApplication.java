package com.lanveto.utorrent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.lanveto.download.DownloadManager2;
import com.lanveto.download.dialog.DownloadUtil;
import com.lanveto.player.localserver.AcosServer;
import com.lanveto.player.localserver.LocalServerManager;
import com.lanveto.stats.AnalyticsHelper;
import com.lanveto.torrent.TorrentAPI;
import com.lanveto.util.AppGlobals;
import com.lanveto.util.PreferenceStore;
import com.lanveto.util.ThreadManager;
import com.daldevik.helper.FileTypeUtil;
import com.daldevik.helper.ImageDiskCache;
import com.daldevik.helper.Logger;
import com.nativeloader.NativeLibraryLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Process-wide setup: native libraries and the torrent engine, the image loader, analytics and the
 * download manager.
 */
public class UTorrentApplication extends Application {

    /**
     * TorrentActivity sets this on resume and clears it on pause or destroy.
     */
    private Activity currentActivity = null;

    private void initImageLoader() {
        Context context = getApplicationContext();
        // One loader thread and a disk cache of 31457280 bytes, which is 30 × 1024 × 1024, or 30
        // MiB.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(AppGlobals.getImageOptions())
                .threadPoolSize(1)
                .diskCacheSize(31457280)
                .diskCache(new ImageDiskCache(context))
                .memoryCacheSize(AppGlobals.getMemoryClass(context)).build();

        ImageLoader.getInstance().init(config);
    }
    
    /**
     * Libraries load in this order. Any Throwable, including link errors, stops the remaining
     * loads, skips engine start and clears AcosServer.IS_LIBRARY_LOAD_OK.
     */
    private void loadNativeLibraries() {
        try {
            Context context = getApplicationContext();
            NativeLibraryLoader.load(context, "torrent-rasterbar");
            NativeLibraryLoader.load(context, "acostorrent");
            NativeLibraryLoader.load(context, "acossv");
            NativeLibraryLoader.load(context, "acos_jni");
            NativeLibraryLoader.load(context, "crypto");
            NativeLibraryLoader.load(context, "ssl");
            NativeLibraryLoader.load(context, "ffmpeg_acos"); 
            NativeLibraryLoader.load(context, "mediacodec_acos");
            NativeLibraryLoader.load(context, "acosmediaplayer");

            onLibrariesLoaded();
        } catch (Throwable t) {
            t.printStackTrace();
            markLibraryLoadFailed();
        }
    }

    private void onLibrariesLoaded() {
        Logger.log("TAG", " onLoadLibrarySuccess");
        initTorrentEngine();
    }

    private void markLibraryLoadFailed() {
        AcosServer.IS_LIBRARY_LOAD_OK = false;
    }

    /**
     * Runs as a ThreadManager task. The save directory is stored in preferences before the engine
     * receives it.
     */
    private void initTorrentEngine() {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LocalServerManager.getInstance().init(getApplicationContext());
                final String savePath = DownloadUtil.getRootDirectory(getApplicationContext());
                PreferenceStore.getInstance().setString("setting_download_directory", savePath);
                TorrentAPI.getInstance().Init();
                TorrentAPI.getInstance().SetSavePath(savePath);
            }
        });
    }

    
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppGlobals.setAppContext(getApplicationContext());
        // Unsupported devices skip native loading and so never start the engine. The rest of setup
        // still runs.
        if(FileTypeUtil.isSupportedDevice(this)){
            loadNativeLibraries();
        }
        initImageLoader();
        AnalyticsHelper.initAnalytics(this);
        DownloadManager2.getInstance().init(this);
    }
}
