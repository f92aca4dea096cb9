package com.lanveto.download.dialog;

/**
 * value is the file extension; note that OGG gives "ogv".
 */
public enum MediaFormat{

    MP4("mp4"),
    FLV("flv"),

    /**
     * 3GPP
     */
    GP3("3gp"),

    /**
     * 3GPP2
     */
    GP32("3g2"),

    WEBM("webm"),

    OGG("ogv"),
    M3U("m3u8"),
    UNKNOWN("unknown");

    public String value;

    private MediaFormat(String v) {
        value = v;
    }

    public String getValue() {
        return value;
    }
}
