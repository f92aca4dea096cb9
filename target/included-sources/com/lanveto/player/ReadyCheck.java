package com.lanveto.player;

/**
 * A single query for whether the implementer is ready.
 */
public interface ReadyCheck {

    boolean isReady();
}
