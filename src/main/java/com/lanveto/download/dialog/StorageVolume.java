/*
 * A plain holder whose public fields StorageProbe fills for each mounted root.
 */
package com.lanveto.download.dialog;

/**
 * One storage root. type 2 is a removable (external) volume; the primary volume has type 1.
 */
public class StorageVolume {
    public String path;
    public int type;

    public StorageVolume(String path, int type) {
        this.path = path;
        this.type = type;
    }
}
