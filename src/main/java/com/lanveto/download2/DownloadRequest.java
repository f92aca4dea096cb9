/*
 * Describes one download: its type and url, plus the package name, app id and md5 for apks.
 * DownloadHelper derives the save folder and file name from these values. The setters for package
 * name and md5 reject empty text and text containing an ampersand, and the apk file name joins
 * appId and md5 with that same character. setUrl fills in a default file name and title from the
 * url's last segment.
 */
package com.lanveto.download2;

import android.text.TextUtils;

public final class DownloadRequest {

    private int appId;// for apk download

    private String packageName;// for apk download

    private DownloadType type;

    private String url;

    private String mimeType;

    private String fileName;

    private String title;

    private String md5;

    public DownloadRequest(DownloadType downloadType) {
        if (downloadType == null)
            throw new IllegalArgumentException("DownloadType can't be null");
        this.type = downloadType;
    }

    /**
     * Trims only for the check, so callers still store the untrimmed value; throws on null, blank
     * text or any '&'.
     */
    private void validateText(String text) {
        if (text != null) {
            text = text.trim();
        }
        if (TextUtils.isEmpty(text) || text.contains("&")) {
            throw new IllegalArgumentException(text + " is null or contain \"&\" character");
        }
    }

    public String getUrl() {
        return url;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setPackageName(String packageName) {
        validateText(packageName);
        this.packageName = packageName;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * Takes the text after the last slash, up to a later '?', as the default fileName and title,
     * but only while those are still empty. Example: a url ending in /p/a.apk?x=1 gives a.apk.
     * With no slash, or a slash only at index 0, both stay unset.
     */
    public void setUrl(String url) {
        if (TextUtils.isEmpty(url))
            throw new IllegalArgumentException("download url can't be null");

        this.url = url;
        int indexQuery = this.url.indexOf("?");
        int indexSlash = this.url.lastIndexOf("/");
        String lastSegment = null;
        if (indexSlash > 0) {
            if (indexQuery > indexSlash) {
                lastSegment = this.url.substring(indexSlash + 1, indexQuery);
            } else {
                lastSegment = this.url.substring(indexSlash + 1);
            }
        }
        if (!TextUtils.isEmpty(lastSegment)) {
            if (TextUtils.isEmpty(this.fileName)) {
                this.fileName = lastSegment;
            }
            if (TextUtils.isEmpty(this.title)) {
                this.title = lastSegment;
            }
        }
    }

    public DownloadType getType() {
        return type;
    }

    /**
     * A null or empty md5 is ignored and keeps any earlier value; a non-empty value goes through
     * validateText.
     */
    public void setMd5(String md5) {
        if (!TextUtils.isEmpty(md5)) {
            validateText(md5);
            this.md5 = md5;
        }
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Apk needs packageName and url, while other types need fileName and url; fileName may already
     * have been filled in by setUrl.
     */
    public boolean isValid() {
        boolean valid = true;
        if (DownloadType.Apk == type) {
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(url)) {
                valid = false;
            }
        } else {
            if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(url)) {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Apks are kept per package under apks/, and DownloadHelper deletes this folder before each
     * apk download.
     */
    public String getRelativeDir() {
        if (DownloadType.Apk == type)
            return "apks/" + packageName;
        else
            return "";
    }

    public String getFileName() {

        if (type == DownloadType.Apk) {
            // Example: appId 12 with md5 ab gives 12&ab.apk; without an md5 it gives 12&.apk, and
            // appId is 0 if it was never set.
            return appId + "&" + (TextUtils.isEmpty(md5) ? "" : md5) + ".apk";
        } else
            return fileName == null ? "" : fileName;
    }
}
