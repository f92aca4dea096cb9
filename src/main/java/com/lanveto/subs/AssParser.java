/*
 * Walks the lines once and switches sections on every bracketed header: outside [Events] it only
 * picks up the title, and inside it records the Format order and turns each Dialogue line into a
 * Caption. Fields are matched to the format by position, times are parsed as h:mm:ss.cs, styles
 * are shared by name, and text is cleaned of override tags. A malformed dialogue is logged and
 * skipped.
 */
package com.lanveto.subs;

/**
 * Parses ASS/SSA: the "Dialogue:" lines of the [Events] section, read in the order its "Format:"
 * line gives (Start, End, Style, ..., Text; Text is last and may hold commas).
 */
public class AssParser extends SubtitleParser {
    @Override
    public Subtitle parseLines(String url, String[] lines) {
        Subtitle subtitle = new Subtitle();
        subtitle.comment = url;

        boolean inEvents = false;
        String[] format = null;

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("[")) {
                // Any other header, such as [V4+ Styles], turns event parsing off until [Events]
                // appears again.
                inEvents = line.equalsIgnoreCase("[Events]");
                continue;
            }
            if (!inEvents) {
                if (line.startsWith("Title:")) {
                    subtitle.title = line.substring(6).trim();
                }
                continue;
            }
            if (line.startsWith("Format:")) {
                // Dialogue lines before a Format line are ignored, since format stays null.
                format = line.substring(7).split(",");
            } else if (line.startsWith("Dialogue:") && format != null) {
                // The last field (Text) keeps its commas.
                String[] values = line.substring(9).split(",", format.length);
                Caption caption = new Caption();
                try {
                    for (int f = 0; f < format.length; f++) {
                        String field = format[f].trim();
                        if ("Start".equalsIgnoreCase(field)) {
                            // For example, with format "Layer, Start, End, ..." values[1] is "
                            // 0:00:01.00", which SubtitleTime reads as 1000 ms.
                            caption.start = new SubtitleTime("h:mm:ss.cs", values[f]);
                        } else if ("End".equalsIgnoreCase(field)) {
                            caption.end = new SubtitleTime("h:mm:ss.cs", values[f]);
                        } else if ("Style".equalsIgnoreCase(field)) {
                            caption.style = getStyle(subtitle, values[f].trim());
                        } else if ("Text".equalsIgnoreCase(field)) {
                            caption.content = cleanText(values[f]);
                        }
                    }
                } catch (Exception e) {
                    // A line with fewer values than format fields, or with a bad time, lands here,
                    // and the rest of that line is dropped.
                    subtitle.errorLog = (subtitle.errorLog
                            + "incorrect dialogue at line " + (i + 1) + "\n\n");
                    continue;
                }
                // Captions lacking a Start or End field are skipped silently.
                if (caption.start == null || caption.end == null) {
                    continue;
                }

                addCue(subtitle, caption);
            }
        }

        // Set even when no caption was found.
        subtitle.styled = true;

        return subtitle;
    }

    private SubtitleStyle getStyle(Subtitle subtitle, String name) {
        SubtitleStyle style = subtitle.styles.get(name);
        if (style == null) {
            style = new SubtitleStyle();
            style.name = name;
            subtitle.styles.put(name, style);
        }
        return style;
    }

    // Drops override blocks such as "{\i1}" and turns "\N" / "\n" into line breaks, "\h" into a space.
    private String cleanText(String text) {
        return text.replaceAll("\\{[^}]*\\}", "")
                .replace("\\N", "\n")
                .replace("\\n", "\n")
                .replace("\\h", " ")
                .trim();
    }
}
