/*
 * Keeps an ordered list of items identified by the subclass's keyOf, and tells registered
 * ListListeners about additions and removals. Adding an item whose key is already present replaces
 * it at the same position instead of appending it. The bulk mutators are synchronized, but reads,
 * set and key lookups are not, and getItems returns the live list.
 */
package com.lanveto.download.item.list;

import com.lanveto.download.item.ItemContainer;
import com.lanveto.download.item.ItemList;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表管理类
 */
public abstract class BaseListManager<T> implements KeyProvider<T> {

    protected ArrayList<T> items = new ArrayList<T>();
    protected ItemContainer<ListListener<T>> listeners = new ItemList<ListListener<T>>();
    /**
     * When false, addAll, removeAll and clear change the list without notifying listeners.
     */
    protected boolean notifyEnabled = true;

    protected BaseListManager() {
    }

    public int size() {
        return items.size();
    }

    public T get(int position) {
        return items.get(position);
    }

    public T getByKey(String key) {
        int index = indexOfKey(key);
        return index != -1 ? get(index) : null;
    }

    public void set(int position, T obj) {
        items.set(position, obj);
    }

    public synchronized void addAll(List<T> list) {
        if (list != null && list.size() != 0) {
            T obj;
            for (int i = 0; i < list.size(); i++) {
                obj = list.get(i);
                // Each lookup is a linear scan by key. If the input holds a and then a2 with the
                // same key, a is appended first and a2 then replaces it, so only a2 stays.
                int index = indexOfKey(keyOf(obj));
                if (index == -1) {
                    items.add(obj);
                } else {
                    set(index, obj);
                }
            }
            if (notifyEnabled) {
                // Listeners get the whole input list, including items that only replaced existing
                // entries.
                notifyAdded(list);
            }
        }
    }

    public boolean contains(T obj) {
        boolean contains = false;
        // A null object is reported as not contained, and no key is computed for it.
        if (obj != null) {
            String key = keyOf(obj);
            for (int i = 0; i < size(); i++) {
                if (keyOf(get(i)).equals(key)) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    public int indexOfKey(String key) {
        int index = -1;
        for (int i = 0; i < size(); i++) {
            if (keyOf(get(i)).equals(key)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public List<T> copy() {
        return new ArrayList<T>(items);
    }

    public synchronized void removeAll(List<T> list) {
        // Removal matches by equals, not by key. Listeners are told only if something was removed,
        // but they receive the full argument list.
        if (items.removeAll(list)) {
            if (notifyEnabled) {
                notifyRemoved(list);
            }
        }
    }

    public List<T> getItems() {
        return items;
    }

    public synchronized void removeByKeys(List<String> list) {
        if (list != null && list.size() != 0) {
            List<T> toRemove = new ArrayList<T>();
            for (int i = 0; i < list.size(); i++) {
                // Keys with no matching item are skipped, so an unknown key removes nothing.
                T item = getByKey(list.get(i));
                if (item != null) {
                    toRemove.add(item);
                }
            }
            removeAll(toRemove);
        }
    }

    public synchronized void clear() {
        // The snapshot is taken before clearing, so listeners still see what was removed.
        ArrayList<T> copy = new ArrayList<T>(items);
        items.clear();
        if (notifyEnabled) {
            notifyRemoved(copy);
        }
    }

    protected void notifyAdded(List<T> list) {
        for (ListListener<T> l : listeners.getItems()) {
            l.onAdded(list);
        }
    }

    protected void notifyRemoved(List<T> list) {
        for (ListListener<T> l : listeners.getItems()) {
            l.onRemoved(list);
        }
    }
}
