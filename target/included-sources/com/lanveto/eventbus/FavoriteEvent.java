package com.lanveto.eventbus;

public enum FavoriteEvent {
    Like, Unlike;
}
