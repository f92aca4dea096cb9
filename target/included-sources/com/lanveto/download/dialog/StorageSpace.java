package com.lanveto.download.dialog;

/**
 * Only volume is final, so the byte counts can be refreshed in place.
 */
class StorageSpace {
    final StorageVolume volume;
    long freeSpace;
    long totalSpace;

    StorageSpace(StorageVolume volume, long freeSpace, long totalSpace) {
        this.volume = volume;
        this.freeSpace = freeSpace;
        this.totalSpace = totalSpace;
    }
}
