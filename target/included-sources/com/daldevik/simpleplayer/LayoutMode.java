package com.daldevik.simpleplayer;

/**
 * Callers use null to mean no layout, so there is no constant for that case.
 */
public enum LayoutMode {
    Tile,
    TopBottom,
    LeftRight
}
