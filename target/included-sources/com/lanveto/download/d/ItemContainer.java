package com.lanveto.download.d;

import java.util.List;

public interface ItemContainer<T> {
    List<T> getItems();
}
