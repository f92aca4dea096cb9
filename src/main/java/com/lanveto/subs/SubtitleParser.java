/*
 * Base class for format parsers. The parse method splits raw text into lines and hands them to the
 * subclass's parseLines. That method can use getLine for bounds-safe reads, join to rebuild text,
 * and addCue to store each caption under a unique start-time key.
 */
package com.lanveto.subs;

public abstract class SubtitleParser {
    public Subtitle parse(String url, String rawContent) throws SubtitleException {
        // Splits on LF or CRLF only, so a lone CR stays inside a line. String.split also drops
        // trailing empty lines.
        String[] lines = rawContent.split("\n|\r\n");
        return parseLines(url, lines);
    }

    public abstract Subtitle parseLines(String url, String[] lines) throws SubtitleException;

    protected String getLine(String[] lines, int i) {
        return i < lines.length? lines[i] : null;
    }

    protected String join(String[] lines, String sep) {
        // An empty array gives null rather than an empty string.
        String joined = null;
        if (lines.length == 0) {
            joined = null;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(lines[0]);
            for (int i=1; i < lines.length; i++) {
                sb.append(sep).append(lines[i]);
            }
            joined = sb.toString();
        }
        return joined;
    }

    /** Files the caption under its start time, shifted by 1 ms while that time is taken. */
    protected void addCue(Subtitle subtitle, Caption caption) {
        // Example: if keys 1000 and 1001 are taken, a caption starting at 1000 is stored at 1002
        // and a note is added to errorLog.
        int key = caption.start.milliseconds;
        while (subtitle.cues.containsKey(key)) {
            key++;
        }
        if (key != caption.start.milliseconds) {
            subtitle.errorLog = (subtitle.errorLog + "caption with same start time found...\n\n");
        }
        subtitle.cues.put(key, caption);
    }
}
