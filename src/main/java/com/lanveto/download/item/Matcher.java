/*
 * Tests one item, also given a list, and returns whether it matches.
 */
package com.lanveto.download.item;

import java.util.List;

/**
 * 选择器
 */
public interface Matcher<T> {

    boolean matches(T item, List<T> list);

}
