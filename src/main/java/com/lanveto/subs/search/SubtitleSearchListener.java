/*
 * Callback contract of SubtitleSearcher: unless cancel intervenes, a search ends in exactly one of
 * onFailure or onResults, and a download in onDownloadFinished.
 */
package com.lanveto.subs.search;

import java.util.List;

/**
 * Results of SubtitleSearcher, delivered on the main thread.
 */
public interface SubtitleSearchListener {
    /**
     * reason: SubtitleSearcher.FAILURE_NETWORK or SubtitleSearcher.FAILURE_SERVER.
     */
    void onFailure(int reason);

    /**
     * false after any IOException; the target file has then been deleted.
     */
    void onDownloadFinished(boolean success);

    /**
     * An empty list when nothing matched.
     */
    void onResults(List<SubtitleItem> items);
}
