/*
 * Scans the lines once, treating every line that contains --> as the start of a cue and the
 * following non-blank lines as its text. cleanText strips markup from each text line before addCue
 * stores the caption.
 */
package com.lanveto.subs;

/**
 * Parses WebVTT: each cue is a time line "00:01.000 --> 00:04.000 [settings]" (optionally after an
 * identifier line) followed by text lines up to a blank line. The header, NOTE and STYLE blocks have
 * no time line and are skipped.
 */
public class VttParser extends SubtitleParser {
    @Override
    public Subtitle parseLines(String url, String[] lines) {
        Subtitle subtitle = new Subtitle();
        subtitle.comment = url;

        int lineIndex = 0;
        while (lineIndex < lines.length) {
            String line = lines[lineIndex].trim();
            lineIndex += 1;
            if (!line.contains("-->")) {
                continue;
            }

            Caption caption = new Caption();
            try {
                String[] times = line.split("-->");
                caption.start = new SubtitleTime("hh:mm:ss.ms", times[0]);
                // Only the first word after the arrow is taken as the end time, so cue settings
                // such as align:start are dropped.
                caption.end = new SubtitleTime("hh:mm:ss.ms", times[1].trim().split("\\s+")[0]);
            } catch (Exception e) {
                // lineIndex has already moved past the time line, so it equals that line's 1-based
                // number, e.g. 1 for lines[0].
                subtitle.errorLog = (subtitle.errorLog
                        + "incorrect time format at line " + lineIndex + "\n\n");
                // Skipping the cue leaves its text lines to the outer loop, which passes over them
                // unless one of them contains -->.
                continue;
            }

            String content = "";
            while (lineIndex < lines.length && !lines[lineIndex].trim().isEmpty()) {
                // Every text line ends with a newline, the last one included, so a two-line cue
                // reads a, newline, b, newline, and a cue without text is empty.
                content += cleanText(lines[lineIndex].trim()) + "\n";
                lineIndex += 1;
            }
            caption.content = content;

            addCue(subtitle, caption);
        }

        return subtitle;
    }

    // Drops tags such as <b>, <v Name> or <00:00:01.000> and decodes the usual entities.
    private String cleanText(String text) {
        // Tags are stripped before entities are decoded, so an encoded &lt;b&gt; stays as visible
        // text. &amp; is decoded last, so &amp;lt; becomes &lt; rather than <.
        return text.replaceAll("<[^>]*>", "")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&nbsp;", " ")
                .replace("&amp;", "&");
    }
}
