package com.daldevik.view;

/**
 * Called from the scroll callback at the bottom; not called again while loading more.
 */
public interface LoadMoreListener {
    void onLoadMore();
}
