package com.daldevik.helper;

import com.lanveto.download.dialog.MediaFormat;

/**
 * Result of HttpTool.resolveRedirect; either field may be null.
 */
public class UrlInfo {
    public String url;
    public MediaFormat mediaType;
}
