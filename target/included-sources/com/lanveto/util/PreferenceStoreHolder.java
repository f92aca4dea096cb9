package com.lanveto.util;

class PreferenceStoreHolder {
    /**
     * Created eagerly when the class loads; getInstance builds a new one only if this field is set
     * to null.
     */
    static PreferenceStore instance = new PreferenceStore();
}
