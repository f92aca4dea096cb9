package com.lanveto.localvideo;

import com.daldevik.helper.FileTypeUtil;

import java.io.File;
import java.io.FilenameFilter;

class VideoNameFilter implements FilenameFilter {

    final LocalVideoLoader loader;

    VideoNameFilter(LocalVideoLoader videoLoader) {
        this.loader = videoLoader;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return FileTypeUtil.isVideoFile(filename);
    }
}
