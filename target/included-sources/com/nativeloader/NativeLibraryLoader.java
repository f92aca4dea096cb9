package com.nativeloader;

import android.content.Context;

/**
 * Stand-in for the outside library class com.nativeloader.NativeLibraryLoader, which on a device
 * loads the app's native libraries (libtorrent and its JNI glue, the local media server, the ffmpeg
 * player). On the Robolectric host those natives are supplied by the host itself (the shadows of
 * TorrentAPI and AcosServer in stubs/host), so every load succeeds without loading anything and
 * UTorrentApplication goes on to start the torrent engine as on a device.
 */
public class NativeLibraryLoader {

    public static void load(Context context, String libraryName) {
    }
}
