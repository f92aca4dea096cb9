/*
 * Receives batches of items added to or removed from a list manager.
 */
package com.lanveto.download.item.list;

import java.util.List;

public interface ListListener<T> {
    void onAdded(List<T> list);

    void onRemoved(List<T> list);
}
