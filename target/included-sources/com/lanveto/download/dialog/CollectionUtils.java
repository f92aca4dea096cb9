package com.lanveto.download.dialog;

import java.util.Collection;

public final class CollectionUtils{

    public static final int sizeOf(Collection<?> collection) {
        return collection != null ? collection.size() : 0;
    }

    /**
     * Null counts as empty, so callers need no separate null check.
     */
    public static final boolean isEmpty(Collection<?> collection) {
        return sizeOf(collection) <= 0;
    }
}
