/*
 * Orders download tasks by lastActiveTime, most recently active first; compare casts both
 * arguments, so any element that is not a DownloadTask throws ClassCastException.
 */
package com.lanveto.download.task;

import java.util.Comparator;

public class ActiveTimeComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareByActiveTime((DownloadTask) o1, (DownloadTask) o2);
    }

    public final int compareByActiveTime(DownloadTask d1, DownloadTask d2) {
        return Long.compare(d2.lastActiveTime, d1.lastActiveTime);
    }
}
