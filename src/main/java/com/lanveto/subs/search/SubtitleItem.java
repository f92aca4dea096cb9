/*
 * Immutable value holder for one search hit: SubtitleSearcher.toItem builds it from a
 * SearchSubtitles entry, and lists of these reach the listener's onResults.
 */
package com.lanveto.subs.search;

/**
 * One online subtitle search result: the title and language shown in the result list, the rating
 * (1.0 or less counts as none), the subtitle's file name (its save name) and its download URL.
 */
public class SubtitleItem {
    private String title;
    private String language;
    private double rating;
    private String fileName;
    private String url;

    /**
     * Values are stored as given. toItem passes the file name as the title when the release name
     * is empty, and a rating of 0 when SubRating is missing or not a number.
     */
    public SubtitleItem(String title, String language, double rating, String fileName, String url) {
        this.title = title;
        this.language = language;
        this.rating = rating;
        this.fileName = fileName;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getLanguage() {
        return language;
    }

    public double getRating() {
        return rating;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }
}
