/*
 * Maps an item to the string key that identifies it in list managers.
 */
package com.lanveto.download.item.list;

public interface KeyProvider<T> {

    /**
     * 获得对象对应的key
     */
    String keyOf(T obj);

}
