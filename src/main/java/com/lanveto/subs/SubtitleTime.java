/*
 * Parses a time string into milliseconds and writes it back in the format it was read with.
 */
package com.lanveto.subs;

/**
 * A caption time. The format names the written form, e.g. "hh:mm:ss,ms" for "00:01:02,500",
 * "hh:mm:ss.ms" for "00:01:02.500" (the hours may be left out) or "h:mm:ss.cs" for "0:01:02.50".
 * The digits after the separator are read as a decimal fraction of a second. Bad input throws.
 */
public class SubtitleTime {
    public int milliseconds;
    private String format;

    public SubtitleTime(String format, String value) {
        this.format = format;
        String[] parts = value.trim().split(":");
        // For "0:01:02.50": h is 0, m is 1, sec is "02.50", s is 2, ms is round(0.50 × 1000) =
        // 500, and the total is 62500.
        int h = parts.length > 2 ? Integer.parseInt(parts[0]) : 0;
        int m = Integer.parseInt(parts[parts.length - 2]);
        // A comma separator is turned into a dot, so both forms parse the same way.
        String sec = parts[parts.length - 1].replace(',', '.');
        int s = Integer.parseInt(sec.contains(".") ? sec.substring(0, sec.indexOf('.')) : sec);
        int ms = sec.contains(".") ? (int) Math.round(Double.parseDouble("0" + sec.substring(sec.indexOf('.'))) * 1000) : 0;
        milliseconds = ((h * 60 + m) * 60 + s) * 1000 + ms;
    }

    SubtitleTime(int milliseconds) {
        // Times built from milliseconds are written with dots and three-digit fractions.
        this.format = "hh:mm:ss.ms";
        this.milliseconds = milliseconds;
    }

    /**
     * Writes the time back in its format, e.g. 62500 ms as "00:01:02,500" for "hh:mm:ss,ms".
     */
    public String format() {
        int ms = milliseconds % 1000;
        int s = milliseconds / 1000;
        if ("h:mm:ss.cs".equals(format)) {
            // 62500 ms gives "0:01:02.50"; centiseconds drop the last millisecond digit.
            return String.format("%d:%02d:%02d.%02d", s / 3600, s / 60 % 60, s % 60, ms / 10);
        }
        return String.format("%02d:%02d:%02d%s%03d", s / 3600, s / 60 % 60, s % 60,
                format.contains(",") ? "," : ".", ms);
    }
}
