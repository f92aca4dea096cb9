/*
 * Gives access to a list of items; ItemList returns its live list.
 */
package com.lanveto.download.item;

import java.util.List;

public interface ItemContainer<T> {
    List<T> getItems();
}
