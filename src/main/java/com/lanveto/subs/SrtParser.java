/*
 * Parses SubRip text, already split into lines, into a Subtitle whose cues map keys each caption
 * by its start time in milliseconds. Each block is an index number, a time line and content lines
 * up to a blank line; a block with a bad number or time line is logged to errorLog and skipped up
 * to its next blank line. Parsing stops at the end of the array or on a NullPointerException,
 * keeping the cues already read.
 */
package com.lanveto.subs;

public class SrtParser extends SubtitleParser {
    @Override
    public Subtitle parseLines(String url, String[] lines) {
        int lineIndex = 0;

        Subtitle subtitle = new Subtitle();
        Caption caption = new Caption();

        subtitle.comment = url;

        String line = null;
        int lineNumber = 0;

        try {
            line = getLine(lines, lineIndex);

            lineIndex += 1;

            while ((line != null) && (lineIndex < lines.length)) {
                boolean isValid = true;

                line = line.trim();
                ++lineNumber;

                if (line.isEmpty()) {
                    line = getLine(lines, lineIndex);

                    lineIndex += 1;

                    continue;
                }

                // Caption number
                try {
                    // Only checks that the index parses; its value is not used, and failure skips
                    // the whole block.
                    Integer.parseInt(line);
                } catch (Exception e) {
                    e.printStackTrace();
                    subtitle.errorLog = (subtitle.errorLog
                            + "\n skipping to next line\n\n");
                    isValid = false;
                }

                // Time line
                if (isValid) {
                    ++lineNumber;

                    try {
                        line = getLine(lines, lineIndex).trim();
                        // Start is the first 12 characters and end the last 12, so 00:00:01,000
                        // --> 00:00:04,000 gives 00:00:01,000 and 00:00:04,000; a shorter line
                        // throws and marks the block invalid.
                        String start = line.substring(0, 12);
                        String end = line.substring(line.length() - 12,
                                line.length());

                        caption.start = new SubtitleTime("hh:mm:ss,ms", start);
                        caption.end = new SubtitleTime("hh:mm:ss,ms", end);
                    } catch (Exception e) {
                        subtitle.errorLog = (subtitle.errorLog
                                + "incorrect time format at line " + lineNumber);

                        isValid = false;
                    }

                    // Advanced even after a failed time line, so skipping resumes after it.
                    lineIndex += 1;
                }

                if (isValid) {
                    line = getLine(lines, lineIndex).trim(); // captions start

                    lineIndex += 1;
                    ++lineNumber;

                    String content = "";

                    while ((!line.isEmpty()) && (lineIndex < lines.length)) { // caption content
                        content += line + "\n";
                        line = getLine(lines, lineIndex).trim();

                        ++lineNumber;
                        lineIndex += 1;
                    }
                    // Content lines are joined with a newline after each; this adds the last one
                    // when the loop stopped at the array end rather than on a blank line.
                    if (!line.isEmpty()) content += line + "\n"; // last line of the last caption

                    caption.content = content;
                    int key = caption.start.milliseconds;

                    // Shift the key until it no longer collides with an existing start time
                    while (subtitle.cues.containsKey(key)) {
                        key++;
                    }

                    if (key != caption.start.milliseconds) {
                        subtitle.errorLog = (subtitle.errorLog + "caption with same start time found...\n\n");
                    }

                    subtitle.cues.put(key, caption);
                }

                while ((!line.isEmpty()) && (lineIndex < lines.length)) // captions content not null
                {
                    line = getLine(lines, lineIndex).trim();
                    ++lineNumber;

                    lineIndex += 1;
                }

                // A new Caption for each block, since the stored one is kept by reference in cues.
                caption = new Caption();

                if (lineIndex < lines.length) {
                    line = getLine(lines, lineIndex);
                    lineIndex += 1;
                }
            }

        } catch (NullPointerException e) {
            subtitle.errorLog = subtitle.errorLog + "unexpected end of file, maybe last caption is not complete.\n\n";
        }

        subtitle.styled = true;

        return subtitle;
    }
}
