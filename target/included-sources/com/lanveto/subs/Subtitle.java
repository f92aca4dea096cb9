package com.lanveto.subs;

import java.util.Hashtable;
import java.util.TreeMap;

/**
 * 字幕时间轴
 */
public class Subtitle {
    public String title = "";
    public String language = "";
    public String author = "";
    public String version = "";
    public String comment = "";
    public String format = "";
    public boolean valid = true;

    public int delayMs = 0;
    public boolean styled = false;
    public Hashtable<String, SubtitleStyle> styles = new Hashtable<String, SubtitleStyle>();
    /**
     * Kept sorted by integer key, so iteration follows key order. A second caption with the same
     * key replaces the first.
     */
    public TreeMap<Integer, Caption> cues = new TreeMap<Integer, Caption>();

    public String errorLog = ("List of non fatal errors produced during parsing:\n\n");

    protected Subtitle() {}

    protected void dedupeStyles() {
        // Collect the distinct styles used by the captions
        Hashtable<String, SubtitleStyle> uniqueStyles = new Hashtable<String, SubtitleStyle>();
        for (Caption caption : cues.values()) {
            if (caption.style != null) {
                String name = caption.style.name;
                if (!uniqueStyles.containsKey(name)) {
                    uniqueStyles.put(name, caption.style);
                }
            }
        }
        this.styles = uniqueStyles;
    }
}
