/*
 * Only the name is kept; AssParser creates one per distinct style name.
 */
package com.lanveto.subs;

/**
 * A named caption style; captions sharing a style point at the same instance.
 */
public class SubtitleStyle {
    public String name;
}
