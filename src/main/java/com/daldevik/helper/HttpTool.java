/*
 * Two static HTTP helpers that each make up to two attempts, two seconds apart, and report failure
 * through null instead of exceptions. resolveRedirect follows redirects to the final URL and names
 * the media format from the Content-Type or, failing that, from the response bytes.
 * downloadTorrent writes a response body to saveDir under a name from Content-Disposition or the
 * URL, unzipping gzip bodies. baseName reduces a header-supplied name to its last path part before
 * it is joined to saveDir.
 */
package com.daldevik.helper;

import android.text.TextUtils;

import com.lanveto.download.dialog.MediaFormat;
import com.lanveto.download.dialog.MediaFormatDetector;
import com.lanveto.util.M3u8Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpTool {
    /**
     * 获取重定向后的最终地址
     */
    public static UrlInfo resolveRedirect(String urlString) {
        // One result object serves both attempts; the URL is written before format detection, so a
        // detection failure still leaves a URL set and ends the loop.
        UrlInfo urlInfo = new UrlInfo();
        //allow download url invalid, try 2 times
        String redirectedUrl = null;
        for (int i = 0; i < 2; i++) {
            if (Logger.enabled) Logger.info("SimpleHttpTool", "redirect, try time = " + i);
            URL url = null;
            HttpURLConnection con = null;
            try {
                url = new URL(urlString);
                con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(20000);
                con.setReadTimeout(20000);
                con.setRequestProperty("Accept-Charset", "utf-8");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/49.0.2623.110 Safari/537.36");
                con.setInstanceFollowRedirects(true);
                // Requesting the response code sends the request and follows redirects, so getURL
                // afterwards gives the final address.
                con.getResponseCode();

                redirectedUrl = con.getURL().toString();
                urlInfo.url = redirectedUrl;
                String content = con.getContentType();
                if (MediaFormatDetector.isMp4Mime(content)) {
                    Logger.info("SimpleHttpTool", "getContent is mp4++++");
                    urlInfo.mediaType = MediaFormat.MP4;
                } else if (MediaFormatDetector.isWebmMime(content)) {
                    Logger.info("SimpleHttpTool", "getContent is webm++++");
                    urlInfo.mediaType = MediaFormat.WEBM;
                } else {
                    // With neither MP4 nor WebM MIME type, the format is detected from the body
                    // stream.
                    urlInfo.mediaType = MediaFormatDetector.detectFormat(con.getInputStream());
                    Logger.info("SimpleHttpTool", "getContent is mp4++++" + urlInfo.mediaType);
                }
                if (Logger.enabled) Logger.info("SimpleHttpTool", urlString + "\r\n" + "redirect to " + "\r\n" + redirectedUrl);
            } catch (Exception e) {
                e.printStackTrace();
                if (Logger.enabled) Logger.info("SimpleHttpTool", "redirect to failure");
            } finally {
                if (con != null) {
                    con.disconnect();
                    con = null;
                }
            }
            // Stops as soon as a final URL was found.
            if (!TextUtils.isEmpty(redirectedUrl)) {
                break;
            }
            // Waits only between attempts, never after the last one.
            if (i < 1) {
                try {
                    Thread.sleep(1000 * 2);
                } catch (InterruptedException e) {}
            }
        }
        // After two failed attempts both fields are still null.
        return urlInfo;
    }

    public static String downloadTorrent(String urlString, String saveDir) {
        if (Logger.enabled) Logger.info("SimpleHttpTool", "downloadTorrent: " + urlString);
        //allow download url invalid, try 2 times
        String torrentSavePath = null;
        for (int i = 0; i < 2; i++) {
            if (Logger.enabled) Logger.info("SimpleHttpTool", "download try time = " + i);
            URL url = null;
            HttpURLConnection con = null;
            InputStream is = null;
            FileOutputStream os = null;
            try {
                url = new URL(urlString);
                con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(20000);
                con.setReadTimeout(20000);
                con.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
                con.setRequestProperty("Accept-Encoding", "gzip");
                con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/50.0.2661.102 Safari/537.36");
                con.setRequestProperty("Cache-Control", "no-cache");

                // Reading the headers sends the request; the body is read later from the same
                // connection, unzipped when the server sent it gzip-encoded.
                Map headerFields = con.getHeaderFields();
                List<String> contentDispositionList = headerFields != null ? (List<String>) headerFields.get("Content-Disposition") : null;
                String fileName = null;
                if (contentDispositionList != null) {
                    for (Iterator iter = contentDispositionList.iterator(); iter.hasNext(); ) {
                        String headerString = (String) iter.next();
                        if (Logger.enabled) Logger.info("SimpleHttpTool", "ContentDispositionList: " + headerString);
                        if (headerString.contains("filename")) {
                            // filename="a.torrent" or filename=a.torrent: skips the '=' and an
                            // opening quote, and ends at the closing quote, or else at ';' or the
                            // end. A quoted name without a closing quote makes substring throw,
                            // and the catch treats the attempt as failed.
                            int contentDispositionStartIndex = headerString.indexOf("filename");
                            int fileNameStartIndex = contentDispositionStartIndex + "filename".length() + 1;
                            boolean quoted = headerString.startsWith("\"", fileNameStartIndex);
                            fileNameStartIndex += quoted ? 1 : 0;
                            int fileNameEndIndex = headerString.indexOf(quoted ? "\"" : ";", fileNameStartIndex);
                            if (!quoted && fileNameEndIndex < 0) {
                                fileNameEndIndex = headerString.length();
                            }
                            fileName = baseName(headerString.substring(fileNameStartIndex, fileNameEndIndex));
                            // A null or empty base name leaves the path empty, so the URL-based
                            // name below is used.
                            torrentSavePath = fileName;
                            break;
                        }
                    }
                }
                // Fallback when there is no header, no filename in it, or baseName rejected it:
                // the URL's file name plus ".torrent".
                if (TextUtils.isEmpty(torrentSavePath)) {
                    fileName = M3u8Utils.getFileName(urlString);
                    torrentSavePath = fileName + ".torrent";
                }
                // No separator is added, so saveDir must end with one, as in "/sdcard/t/" plus
                // "a.torrent".
                torrentSavePath = saveDir + torrentSavePath;
                if (Logger.enabled) Logger.info("SimpleHttpTool", "torrentSavePath = " + torrentSavePath);
                File toFile = new File(torrentSavePath);
                if (toFile.exists()) {
                    boolean deleteResult = toFile.delete();
                    if (Logger.enabled) Logger.debug("SimpleHttpTool", "delete result = " + deleteResult + "; torrent exists: " + torrentSavePath);
                }
                // The directory is created only if missing, before the file is opened.
                File saveDirFile = new File(saveDir);
                if (!saveDirFile.exists()) {
                    boolean mkdirsResult = saveDirFile.mkdirs();
                    if (Logger.enabled) Logger.info("SimpleHttpTool", "mkdirs result = " + mkdirsResult + "; " + saveDir);
                }
                is = "gzip".equalsIgnoreCase(con.getContentEncoding()) ? new GZIPInputStream(con.getInputStream()) : con.getInputStream();
                os = new FileOutputStream(toFile);
                byte data[] = new byte[8192];
                int length;
                // Copies in 8192-byte chunks until read returns 0 or -1.
                while ((length = is.read(data)) > 0) {
                    os.write(data, 0, length);
                }
                os.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure clears the path so the loop tries once more.
                torrentSavePath = null;
            } finally {
                if (con != null) {
                    con.disconnect();
                    con = null;
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }
            if (!TextUtils.isEmpty(torrentSavePath)) {
                break;
            }
            if (i < 1) {
                try {
                    Thread.sleep(1000 * 2);
                } catch (InterruptedException e) {}
            }
        }

        // Returns the full saved path, or null when both attempts failed.
        return torrentSavePath;
    }

    /**
     * Keeps the text after the last '/' or '\', so "../x/a.torrent" becomes "a.torrent"; "." and
     * ".." give null, and a name ending in a separator gives an empty string.
     */
    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(sep + 1);
        if (".".equals(base) || "..".equals(base)) {
            return null;
        }
        return base;
    }


}
