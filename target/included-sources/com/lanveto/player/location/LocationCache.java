package com.lanveto.player.location;

import android.location.Location;

/**
 * Single instance created at class load. The private constructor leaves getInstance as the only
 * way to reach it.
 */
public class LocationCache {
    private boolean enabled = true;
    private volatile boolean updating = false;

    private Location location;

    private static LocationCache instance =new LocationCache();


    public static LocationCache getInstance(){
        return instance;
    }


    private LocationCache(){

    }

    public Location getLocation(){
        return location;
    }

}
