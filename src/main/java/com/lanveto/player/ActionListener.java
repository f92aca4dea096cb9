package com.lanveto.player;

/**
 * Callback for an action, either plain or with an index.
 */
public interface ActionListener {
    void onAction();
    void onActionIndex(int index);
}
