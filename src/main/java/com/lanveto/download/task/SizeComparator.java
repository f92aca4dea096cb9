package com.lanveto.download.task;

import java.util.Comparator;

/**
 * Orders tasks by totalSize, largest first.
 */
public class SizeComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        DownloadTask m1 = (DownloadTask) o1;
        DownloadTask m2 = (DownloadTask) o2;
        return compareBySize(m1, m2);
    }

    public final int compareBySize(DownloadTask d1, DownloadTask d2) {
        return Long.compare(d2.totalSize, d1.totalSize);
    }
}
