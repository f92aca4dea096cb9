package com.lanveto.config;

import com.lanveto.util.NetworkType;

public interface NetworkListener {
    /**
     * Gets the type read through NetworkUtils on each broadcast.
     */
    void onNetworkChanged(NetworkType type);
}
