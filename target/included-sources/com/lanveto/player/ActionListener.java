package com.lanveto.player;

/**
 * Callback for an action, either plain or with a position p.
 */
public interface ActionListener {
    void onAction();
    void onActionIndex(int p);
}
