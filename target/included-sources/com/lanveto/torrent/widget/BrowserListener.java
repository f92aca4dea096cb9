package com.lanveto.torrent.widget;

/**
 * Receives the full path from FileBrowserStackView.getPath after a pop or a breadcrumb click.
 */
public interface BrowserListener {

    void onPathChanged(String newPath);

}
