/*
 * Immutable search criteria handed to SubtitleSearcher.search; buildQueries reads the
 * package-private fields directly and turns each usable one into a query of its own.
 */
package com.lanveto.subs.search;

/**
 * What to search for: a local video file (matched by its OpenSubtitles hash and size; null for
 * other videos), a free-text query, an IMDb id (may be empty) and the subtitle language codes
 * ("eng", "fre", ...).
 */
public class SubtitleSearchRequest {
    final String videoPath;
    final String query;
    final String imdbId;
    /**
     * When null, the languages set on the searcher through setLanguages are used instead.
     */
    final String[] languages;

    public SubtitleSearchRequest(String videoPath, String query, String imdbId, String[] languages) {
        this.videoPath = videoPath;
        this.query = query;
        this.imdbId = imdbId;
        this.languages = languages;
    }
}
