package com.lanveto.subs;

public class Caption {
    public SubtitleTime start;
    public SubtitleTime end;
    public String content = "";
    public SubtitleStyle style;

    @Override
    public String toString() {
        // Calls format() on start and end, so this throws a NullPointerException when either is
        // unset.
        return "Caption{" +
                "style=" + style +
                ", start=" + start.format() +
                ", end=" + end.format() +
                ", content='" + content + '\'' +
                '}';
    }
}
