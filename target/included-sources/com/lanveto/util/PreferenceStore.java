package com.lanveto.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide key/value store backed by one SharedPreferences file. Reads return the default, and
 * writes are dropped, when the key is null or no application context is available yet.
 */
public class PreferenceStore {
    /**
     * Key names for callers to use; the store itself never reads these fields.
     */
    public static String lastCheckUpdateKey = "last_check_update";
    public static String ployUpdateIdKey = "ploy_update_id";

    public static PreferenceStore getInstance() {
        if (PreferenceStoreHolder.instance == null) {
            synchronized (PreferenceStore.class) {
                if (PreferenceStoreHolder.instance == null)
                    PreferenceStoreHolder.instance = new PreferenceStore();
            }
        }
        return PreferenceStoreHolder.instance;
    }

    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    /**
     * File name given to getSharedPreferences; changing it starts an empty store and leaves the
     * old values behind.
     */
    private final String prefsFileName = "ps_reyalp";

    PreferenceStore() {
    }

    /**
     * commit=true writes synchronously and blocks the caller; false uses apply, which returns at
     * once and writes in the background.
     */
    private void putInt(String key, int value, boolean commit) {
        if (key == null) {
            return;
        }
        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            editor.putInt(key, value);
            if (commit)
                editor.commit();
            else
                editor.apply();
        }
    }

    private void putLong(String key, long value, boolean commit) {
        if (key == null) {
            return;
        }
        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            editor.putLong(key, value);
            if (commit)
                editor.commit();
            else
                editor.apply();
        }
    }

    private void putString(String key, String value, boolean commit) {
        if (key == null) {
            return;
        }
        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            editor.putString(key, value);
            if (commit)
                editor.commit();
            else
                editor.apply();
        }
    }

    private void putBoolean(String key, boolean value, boolean commit) {
        if (key == null) {
            return;
        }
        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            editor.putBoolean(key, value);
            if (commit)
                editor.commit();
            else
                editor.apply();
        }
    }


    /**
     * One editor is created on first use and reused by every later write. It stays null, and
     * writes are dropped, until getPreferences returns a store.
     */
    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            SharedPreferences prefs = getPreferences();
            if (prefs != null)
                editor = prefs.edit();
        }
        return editor;
    }

    public int getInt(String key, int defaultValue) {
        if (key == null) {
            return defaultValue;
        }
        int ret = defaultValue;
        SharedPreferences prefs = getPreferences();
        if (prefs != null)
            ret = prefs.getInt(key, defaultValue);
        return ret;
    }

    public long getLong(String key, long defaultValue) {
        if (key == null) {
            return defaultValue;
        }
        long ret = defaultValue;
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            ret = prefs.getLong(key, defaultValue);
        }
        return ret;
    }

    public String getString(String key, String defaultValue) {
        if (key == null) {
            return defaultValue;
        }
        String ret = defaultValue;
        SharedPreferences prefs = getPreferences();
        if (prefs != null)
            ret = prefs.getString(key, defaultValue);
        return ret;
    }

    /**
     * Removes through apply; use remove(key, true) when the value must be gone from disk before
     * returning.
     */
    public void removeLazily(String key) {
        remove(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (key == null) {
            return defaultValue;
        }
        boolean ret = defaultValue;
        SharedPreferences prefs = getPreferences();
        if (prefs != null)
            ret = prefs.getBoolean(key, defaultValue);
        return ret;
    }

    /**
     * Opened lazily with MODE_PRIVATE and cached. Returns null while AppGlobals has no context,
     * and the open is tried again on the next call.
     */
    public SharedPreferences getPreferences() {
        if (prefs == null && AppGlobals.getAppContext() != null)
            prefs = AppGlobals.getAppContext().getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * The public setters always use apply, never commit.
     */
    public void setInt(String key, int value) {
        putInt(key, value, false);
    }

    public void setLong(String key, long value) {
        putLong(key, value, false);
    }

    public void setString(String key, String value) {
        putString(key, value, false);
    }


    public void remove(String key, boolean commit) {
        if (key == null) {
            return;
        }
        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            editor.remove(key);
            if (commit) {
                editor.commit();
            } else {
                editor.apply();
            }
        }
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value, false);
    }
}
