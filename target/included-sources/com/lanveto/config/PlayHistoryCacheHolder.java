package com.lanveto.config;

class PlayHistoryCacheHolder {
    static PlayHistoryCache instance = new PlayHistoryCache();
}
