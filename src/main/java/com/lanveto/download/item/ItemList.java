/*
 * ItemContainer backed by an ArrayList that is returned live, so callers change it in place.
 */
package com.lanveto.download.item;

import java.util.ArrayList;
import java.util.List;

public class ItemList<T> implements ItemContainer<T> {

    private List<T> items = new ArrayList<T>();

    @Override
    public List<T> getItems() {
        return items;
    }
}
