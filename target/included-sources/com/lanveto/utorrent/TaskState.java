package com.lanveto.utorrent;

/**
 * Two states only. By ordinal(), Init is 0 and Processing is 1.
 */
enum TaskState {
    Init,
    Processing;
}
