/*
 * Turns a TTML document, given as lines, into a Subtitle by streaming it through an Android pull
 * parser. The root tt element sets the tick and frame rates, and each p element opens a Caption
 * whose begin, end or dur attributes toMillis converts. Text and br inside the p build its
 * content, and the closing p stores it with addCue. getAttribute and localName let prefixed and
 * unprefixed names match alike. Because toMillis reads tickRate and frameRate, they only apply to
 * p elements if the tt element comes before them, which holds when tt is the root element.
 */
package com.lanveto.subs;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Parses TTML (DFXP): every &lt;p&gt; with begin and end (or dur) times is a caption; &lt;br/&gt;
 * breaks the line. Times are clock times ("00:00:01.500", or "00:00:01:12" in frames) or offsets
 * ("1.5s", "1500ms", "15000000t" with the document's ttp:tickRate).
 */
public class TtmlParser extends SubtitleParser {
    /**
     * Used only by toMillis for the t unit. It lives on the instance, so it keeps the value from
     * the last tt element that had a tickRate, or 1 if none did.
     */
    private float tickRate = 1;
    /**
     * Divisor for frame counts, both the f unit and the fourth part of a clock time; 30 until a tt
     * element gives frameRate.
     */
    private float frameRate = 30;

    @Override
    public Subtitle parseLines(String url, String[] lines) throws SubtitleException {
        Subtitle subtitle = new Subtitle();
        subtitle.comment = url;

        // join comes from SubtitleParser; a null result gives an empty Subtitle that carries only
        // the url comment.
        String xml = join(lines, "\n");
        if (xml == null) {
            return subtitle;
        }

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // caption and content are non-null only between a p start tag and its end tag. When
            // the times fail, content alone stays set, so the p's text is still consumed but the p
            // is dropped at its end tag.
            Caption caption = null;
            StringBuilder content = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // Names may carry a prefix such as tt:p; localName compares only the part
                    // after the colon.
                    String name = localName(parser.getName());
                    if ("tt".equals(name)) {
                        String rate = getAttribute(parser, "tickRate");
                        if (rate != null) {
                            // A malformed rate throws NumberFormatException, which the outer catch
                            // turns into a SubtitleException for the whole document.
                            tickRate = Float.parseFloat(rate);
                        }
                        rate = getAttribute(parser, "frameRate");
                        if (rate != null) {
                            frameRate = Float.parseFloat(rate);
                        }
                    } else if ("p".equals(name)) {
                        caption = new Caption();
                        content = new StringBuilder();
                        try {
                            // A missing begin passes null to toMillis, whose trim throws; the
                            // catch below then logs the line and drops this p.
                            int start = toMillis(getAttribute(parser, "begin"));
                            String end = getAttribute(parser, "end");
                            caption.start = new SubtitleTime(start);
                            // Without end, the end time is begin plus dur: begin 1.5s and dur 2s
                            // give 1500 + 2000 = 3500 ms. With neither attribute, toMillis(null)
                            // throws and the caption is dropped.
                            caption.end = new SubtitleTime(end != null ? toMillis(end)
                                    : start + toMillis(getAttribute(parser, "dur")));
                        } catch (Exception e) {
                            subtitle.errorLog = (subtitle.errorLog
                                    + "incorrect time format at line " + parser.getLineNumber() + "\n\n");
                            caption = null;
                        }
                    } else if ("br".equals(name) && content != null) {
                        content.append('\n');
                    }
                } else if (event == XmlPullParser.TEXT && content != null) {
                    // Every text run inside the p is appended, including text in nested span
                    // elements, with whitespace runs collapsed to one space. Source line breaks
                    // therefore never become caption breaks; only br does that.
                    content.append(parser.getText().replaceAll("\\s+", " "));
                } else if (event == XmlPullParser.END_TAG && "p".equals(localName(parser.getName()))) {
                    if (caption != null) {
                        // Spaces on either side of a br break are removed, so the pieces "Hello ",
                        // break, " world " become the two lines Hello and world.
                        caption.content = content.toString().replaceAll(" *\n *", "\n").trim();
                        addCue(subtitle, caption);
                    }
                    caption = null;
                    content = null;
                }
            }
        } catch (Exception e) {
            // Any exception in the loop aborts the whole parse, whether from malformed XML, a bad
            // rate or storing a cue; captions already added are not returned.
            throw new SubtitleException("TTML parse error: " + e.getMessage());
        }

        return subtitle;
    }

    private int toMillis(String value) {
        value = value.trim();
        // A colon means a clock time. Three parts go to SubtitleTime whole, while four parts treat
        // the last one as a frame count.
        if (value.contains(":")) {
            String[] parts = value.split(":");
            // With four parts, 00:00:01:12 at the default 30 frames per second adds Math.round(12
            // * 1000 / 30) = 400 ms to the time of 00:00:01.
            if (parts.length == 4) {
                // hh:mm:ss:frames
                return new SubtitleTime("hh:mm:ss.ms", parts[0] + ":" + parts[1] + ":" + parts[2]).milliseconds
                        + Math.round(Float.parseFloat(parts[3]) * 1000 / frameRate);
            }
            return new SubtitleTime("hh:mm:ss.ms", value).milliseconds;
        }
        // The unit is whatever follows the leading digits and dots: 1500ms gives unit ms and
        // number 1500, and 1.5s gives s and 1.5. A value with no leading digits leaves an empty
        // number string, which Double.parseDouble rejects.
        String unit = value.replaceAll("^[0-9.]+", "");
        double number = Double.parseDouble(value.substring(0, value.length() - unit.length()));
        if ("h".equals(unit)) {
            number *= 3600000;
        } else if ("m".equals(unit)) {
            number *= 60000;
        } else if ("s".equals(unit)) {
            number *= 1000;
        } else if ("f".equals(unit)) {
            number = number * 1000 / frameRate;
        } else if ("t".equals(unit)) {
            // Ticks are divided by tickRate, so 15000000t at a tickRate of 10000000 is 1500 ms; at
            // the default rate of 1, each tick counts as a second.
            number = number * 1000 / tickRate;
        } else if (!"ms".equals(unit)) {
            throw new IllegalArgumentException("unknown time " + value);
        }
        // Rounded to the nearest millisecond, so 1f at 30 fps is 33.33 and gives 33.
        return (int) Math.round(number);
    }

    // Matches "begin" as well as a prefixed name such as "ttp:tickRate".
    private String getAttribute(XmlPullParser parser, String name) {
        // The first attribute whose local name matches wins, so if both begin and tt:begin were
        // present, the one the parser lists first is used.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (name.equals(localName(parser.getAttributeName(i)))) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    private String localName(String name) {
        // With no colon, indexOf gives -1, so the substring starts at 0 and the whole name is
        // returned; only the first colon counts.
        return name.substring(name.indexOf(':') + 1);
    }
}
