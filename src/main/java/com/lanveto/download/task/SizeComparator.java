/*
 * Orders download tasks by totalSize, largest first; equal sizes compare as equal, and compare
 * casts both arguments to DownloadTask.
 */
package com.lanveto.download.task;

import java.util.Comparator;

public class SizeComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareBySize((DownloadTask) o1, (DownloadTask) o2);
    }

    public final int compareBySize(DownloadTask d1, DownloadTask d2) {
        return Long.compare(d2.totalSize, d1.totalSize);
    }
}
