package com.lanveto.util;

class ThreadManagerHolder {
    /**
     * Eager instance; getInstance replaces it only when this field is null.
     */
    static ThreadManager instance = new ThreadManager();
}
