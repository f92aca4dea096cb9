/*
 * Gives the image loader a disk cache rooted in the directory StorageUtils picks for this context.
 * Because it extends UnlimitedDiskCache, it has no size cap or eviction.
 */
package com.daldevik.helper;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * Image loader disk cache in the app's cache directory.
 */
public class ImageDiskCache extends UnlimitedDiskCache {

    public ImageDiskCache(Context context) {
        super(StorageUtils.getCacheDirectory(context));
    }
}
