package com.lanveto.config;

class FavoriteCacheHolder {
    static FavoriteCache instance = new FavoriteCache();
}
