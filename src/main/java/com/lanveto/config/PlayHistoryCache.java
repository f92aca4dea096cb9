/*
 * Keeps play-history models in memory so they can be looked up by video path, and shares one
 * instance through getInstance. findByPath and put lock on that instance. reload refills the list
 * from PlayHistoryTable on a ThreadManager pool thread under the same lock.
 * PlaybackHelper.saveWatchHistory calls put before it inserts into the table.
 */
package com.lanveto.config;

import android.text.TextUtils;

import com.lanveto.databases.PlayHistoryTable;
import com.lanveto.player.model.PlayHistoryModel;
import com.lanveto.util.AppGlobals;
import com.lanveto.util.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public class PlayHistoryCache {

    public static PlayHistoryCache getInstance() {
        if (PlayHistoryCacheHolder.instance == null) {
            synchronized (PlayHistoryCache.class) {
                if (PlayHistoryCacheHolder.instance == null)
                    PlayHistoryCacheHolder.instance = new PlayHistoryCache();
            }
        }
        return PlayHistoryCacheHolder.instance;
    }

    /**
     * Empty until a reload has finished. The capacity of 16 is only an initial size.
     */
    List<PlayHistoryModel> histories = new ArrayList<PlayHistoryModel>(16);

    PlayHistoryCache() {
        // do nothing
    }

    /**
     * Returns the first model whose video path equals path. It returns null for an empty list, a
     * null or empty path, or no match.
     */
    public synchronized PlayHistoryModel findByPath(String path) {
        if (histories.isEmpty() || TextUtils.isEmpty(path)) {
            return null;
        }

        for (PlayHistoryModel model : histories) {
            if (TextUtils.equals(model.getVideoPath(), path)) {
                return model;
            }
        }
        return null;
    }

    public synchronized void put(PlayHistoryModel model) {
        if (model == null) {
            return;
        }

        // Matching uses PlayHistoryModel.equals: an equal model replaces the old entry at its
        // index, and any other model is appended.
        if (histories.contains(model)) {
            int index = histories.indexOf(model);
            histories.set(index, model);
        } else {
            histories.add(model);
        }
    }

    /**
     * Returns at once and the refill happens later on a pool thread, so a caller cannot rely on
     * fresh data right after the call.
     */
    public void reload() {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ThreadManager.lowerThreadPriority();

                // Lookups on other threads wait until the list is filled again.
                synchronized (PlayHistoryCache.this) {
                    // The list is cleared before the query, so a null or empty result leaves no
                    // old entries behind.
                    histories.clear();
                    List<PlayHistoryModel> items = new PlayHistoryTable(AppGlobals.getAppContext()).querySimple();
                    if (items != null && !items.isEmpty()) {
                        histories.addAll(items);
                    }
                }
            }
        });
    }
}
