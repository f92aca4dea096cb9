package com.lanveto.localvideo;

import android.content.Context;

/*
 * Description: 按类别生产具体的 FileScanner 子类
 */
public class FileScanFactory {
    /**
     * Returns null for an unknown category. A null category throws NullPointerException.
     */
    public static FileScanner create(Context context, String category) {
        FileScanner fileScanner = null;
        if (category.equals("video_category")) {
            fileScanner = new LocalVideoLoader(context);
        } else if (category.equals("music_category")) {
            fileScanner = new MusicFileScanner(context);
        } else if (category.equals("torrent_category")) {
            fileScanner = new TorrentFileScanner(context);
        }
        return fileScanner;
    }
}
