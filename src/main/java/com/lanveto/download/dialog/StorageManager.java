/*
 * Keeps a process-wide picture of storage volumes and answers whether the primary or an external
 * volume exists and has free space. initStorage fills the static volume list from StorageProbe and
 * derives storagePaths, which holds at most two entries: the first volume, then the first external
 * one. The has*Space methods initialize lazily on first use. The path and free-space getters read
 * whatever the lists hold, so calling them before initStorage yields empty paths and zero space.
 * Only initStorage is synchronized.
 */
package com.lanveto.download.dialog;

import android.content.Context;
import android.os.Environment;

import com.daldevik.helper.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StorageManager {
    /**
     * Index 0 is the primary path and index 1, if present, the first external path;
     * hasFreeSpaceFor relies on that order.
     */
    public static List<String> storagePaths = new ArrayList<>();
    public static List<StorageVolume> storageVolumes = new ArrayList<>();
    /**
     * Set only after a successful scan, so a failed scan is retried by the next hasPrimarySpace or
     * hasExternalSpace call.
     */
    private static boolean initialized = false;

    private static StorageVolume getExternalVolumeAt(int index) {
        ArrayList<StorageVolume> externalVolumes = new ArrayList<>();
        Iterator<StorageVolume> iterator = storageVolumes.iterator();

        while(iterator.hasNext()) {
            StorageVolume volume = iterator.next();
            // Volumes whose type equals 2 are the ones treated as external; they keep their order
            // from storageVolumes.
            if(volume.type == 2) {
                externalVolumes.add(volume);
            }
        }

        if(index < externalVolumes.size()) {
            return externalVolumes.get(index);
        } else {
            return null;
        }
    }

    public static String getExternalPath() {
        StorageVolume volume = getFirstExternalVolume();
        return volume == null?"":volume.path;
    }

    public static synchronized void initStorage(Context context) {
        storagePaths.clear();

        try {
            storageVolumes = StorageProbe.getStorageVolumes(context);
            // A single volume is recorded as the only path. With several volumes, paths are
            // recorded only if an external one exists; otherwise storagePaths stays empty.
            if(storageVolumes.size() == 1) {
                storagePaths.add(storageVolumes.get(0).path);
            } else if(getFirstExternalVolume() != null) {
                storagePaths.add(storageVolumes.get(0).path);
                storagePaths.add(getFirstExternalVolume().path);
            }

            initialized = true;
        } catch (Exception e) {
            // If the probe throws, storageVolumes keeps its previous list, storagePaths stays
            // cleared and initialized stays false.
            Logger.log("StorageCheckor", e.toString());
        }

    }

    public static boolean hasPrimarySpace(Context context, boolean ignoreFreeSpace) {
        boolean result = false;
        if(!initialized) {
            initStorage(context);
        }

        if(!StringUtil.isNullOrEmpty(getPrimaryPath())) {
            if(ignoreFreeSpace) {
                result = true;
            } else if(getPrimaryFreeSpace() > 0L) {
                result = true;
            }
        }

        return result;
    }

    public static boolean hasFreeSpaceFor(String path) {
        int index = -1;

        for(int i = 0; i < storagePaths.size(); ++i) {
            // Matches by substring, taking the first stored path that the argument contains. With
            // paths [/storage/emulated/0, /storage/sdcard1], the path
            // /storage/sdcard1/Download/a.apk gives index 1 and is checked against the external
            // volume. No match, or a list that was never filled, gives false.
            if(path.contains(storagePaths.get(i))) {
                index = i;
                break;
            }
        }

        boolean result = false;
        switch(index) {
        case 0:
            if(getPrimaryFreeSpace() > 0L) {
                result = true;
            }
            break;
        case 1:
            if(getExternalFreeSpace() > 0L) {
                result = true;
            }
        }

        return result;
    }

    public static String getPrimaryPath() {
        return storageVolumes.size() > 0?storageVolumes.get(0).path:"";
    }

    public static boolean isExternalStorageReady(Context context) {
        // Ready only when external storage is mounted and the app's Downloads files directory can
        // be resolved; a null context gives false.
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())?false:context != null && context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null;
    }

    public static boolean hasExternalSpace(Context context, boolean ignoreFreeSpace) {
        boolean result = false;
        if(!initialized) {
            initStorage(context);
        }

        if(!StringUtil.isNullOrEmpty(getExternalPath())) {
            if(ignoreFreeSpace) {
                result = true;
            } else if(getExternalFreeSpace() > 0L) {
                result = true;
            }
        }

        return result;
    }

    public static long getExternalFreeSpace() {
        StorageVolume volume = getFirstExternalVolume();
        // Zero when no external volume is known, the same answer as for a full volume.
        return volume == null?0L:StorageProbe.getFreeSpace(volume.path);
    }

    public static long getPrimaryFreeSpace() {
        StorageVolume volume = null;
        if(storageVolumes.size() > 0) {
            volume = storageVolumes.get(0);
        }

        return volume == null?0L:StorageProbe.getFreeSpace(volume.path);
    }

    private static StorageVolume getFirstExternalVolume() {
        return getExternalVolumeAt(0);
    }
}
