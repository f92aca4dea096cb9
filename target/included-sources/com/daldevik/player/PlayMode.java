package com.daldevik.player;

/**
 * Chosen by PlayModeResolver. PlayerCoreFactory has no case for YouTube.
 */
public enum PlayMode {

    Simple,
    YouTube,
    PartnerWeb,
    Torrent,
}
