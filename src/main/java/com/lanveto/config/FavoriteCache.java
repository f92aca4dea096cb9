/*
 * Keeps favorite models in memory so they can be looked up by video path, and shares one instance
 * through getInstance. findByPath, put and remove lock on that instance. reload refills the list
 * from FavoriteTable on a ThreadManager pool thread under the same lock.
 * PlaybackHelper.updateFavorite calls put or remove before it writes the table, which keeps this
 * list and the table in step.
 */
package com.lanveto.config;

import android.text.TextUtils;

import com.lanveto.databases.FavoriteTable;
import com.lanveto.player.model.FavoriteModel;
import com.lanveto.util.AppGlobals;
import com.lanveto.util.ThreadManager;
import com.daldevik.helper.Logger;

import java.util.ArrayList;
import java.util.List;

public class FavoriteCache {

    public static FavoriteCache getInstance() {
        if (FavoriteCacheHolder.instance == null) {
            synchronized (FavoriteCache.class) {
                if (FavoriteCacheHolder.instance == null)
                    FavoriteCacheHolder.instance = new FavoriteCache();
            }
        }
        return FavoriteCacheHolder.instance;
    }

    /**
     * Stays empty until a reload has finished. The capacity of 16 only presizes the array and does
     * not cap the list.
     */
    List<FavoriteModel> favorites = new ArrayList<FavoriteModel>(16);

    FavoriteCache() {
        // do nothing
    }

    /**
     * Scans the list in order and returns the first model whose video path equals path. It returns
     * null when the list is empty, when path is null or empty, or when nothing matches.
     */
    public synchronized FavoriteModel findByPath(String path) {
        if (Logger.isDebug) Logger.info("FavoriteCache", "query " + path);

        if (favorites.isEmpty() || TextUtils.isEmpty(path)) {
            return null;
        }

        for (FavoriteModel model : favorites) {
            if (TextUtils.equals(model.getVideoPath(), path)) {
                return model;
            }
        }
        return null;
    }

    public synchronized void put(FavoriteModel model) {
        if (model == null) {
            return;
        }

        // contains and indexOf match by FavoriteModel.equals, not by video path. A model equal to
        // one in the list replaces it at the same position; any other model is appended.
        if (favorites.contains(model)) {
            int index = favorites.indexOf(model);
            favorites.set(index, model);
        } else {
            favorites.add(model);
        }
    }

    /**
     * Returns at once and the refill runs later, so a lookup made right after this call can still
     * see the old list.
     */
    public void reload() {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ThreadManager.lowerThreadPriority();

                // Lookups on other threads wait until the list is filled again.
                synchronized (FavoriteCache.this) {
                    // The list is cleared before the query, so a table that returns null or no
                    // rows leaves the cache empty.
                    favorites.clear();
                    List<FavoriteModel> items = new FavoriteTable(AppGlobals.getAppContext()).querySimple();
                    if (items != null && !items.isEmpty()) {
                        favorites.addAll(items);
                    }
                }
            }
        });
    }

    /**
     * Removes the first element equal to model by equals. A null model or one not in the list is
     * ignored.
     */
    public synchronized void remove(FavoriteModel model) {
        if (model != null && favorites.contains(model)) {
            favorites.remove(model);
        }
    }
}
