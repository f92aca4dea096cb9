package com.lanveto.util.executor;

class FixedThreadManagerHolder {
    /**
     * Eager instance; getInstance replaces it only when this field is null.
     */
    static FixedThreadManager instance = new FixedThreadManager();
}
