/*
 * Plain holder for a listed file's name, path and display size.
 */
package com.daldevik.model;

/**
 * A file in a local folder list. The size is kept as a formatted string and doubles as the
 * detail text; no thumbnail is set, so callers fall back to the file itself.
 */
public class FileItem {
    private String name;
    private String path;
    /**
     * This field is reachable only through getDetail; there is no getSize.
     */
    private String size;
    private String thumbnail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * Returns the string setSize stored, unchanged, or null if setSize was never called.
     */
    public String getDetail() {
        return size;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
