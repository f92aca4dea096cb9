package com.lanveto.download2;

public enum DownloadType {
    Apk, Wallpaper, Theme, Other, Public, Preview;
}
