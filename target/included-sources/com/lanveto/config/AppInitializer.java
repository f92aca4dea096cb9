package com.lanveto.config;

import com.lanveto.databases.LanguageTable;
import com.lanveto.util.AppGlobals;
import com.lanveto.util.PreferenceStore;
import com.lanveto.util.ThreadManager;

public class AppInitializer {


    public static void init() {
        PlayHistoryCache.getInstance().reload();
        FavoriteCache.getInstance().reload();
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ThreadManager.lowerThreadPriority();
                initLanguageTable();
            }
        });
    }

    static void initLanguageTable() {
        if (!PreferenceStore.getInstance().getBoolean("hasInitLanguageTable", false)) {
            LanguageTable lang = new LanguageTable(AppGlobals.getAppContext());
            boolean ok = lang.initLanguageFromAsset(AppGlobals.getAppContext());
            PreferenceStore.getInstance().setBoolean("hasInitLanguageTable", ok);
        }
    }

}
