/*
 * One-method callback, so a lambda or anonymous class can implement it.
 */
package com.lanveto.utorrent;

/**
 * Told the number of selected rows whenever a list's selection changes.
 */
public interface SelectionCountListener {
    public void onSelectionCountChanged(int count);
}
