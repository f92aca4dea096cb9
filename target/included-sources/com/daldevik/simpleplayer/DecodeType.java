package com.daldevik.simpleplayer;

/**
 * Source kinds reported by the player. VR hides the decoder label and shows the VR button.
 */
public enum DecodeType {
    System,
    EXO,
    Soft,
    Hard,
    VR,
}
