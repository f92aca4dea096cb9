package com.lanveto.eventbus;

public enum PlayHistoryEvent {
    AddPlayHistory;
}
