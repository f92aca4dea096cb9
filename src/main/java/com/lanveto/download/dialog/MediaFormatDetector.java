/*
 * Identifies a media container from file header bytes, from a mime type or from a file path.
 * Header detection checks for an FLV signature or an MP4-style "ftyp" box whose brand is looked up
 * in the two brand tables. detectFileFormat adds a native MP4 check through AcosServer when the
 * header gives no answer. The mime helpers use exact string matches, apart from the prefix tests
 * for generic video and audio.
 */
package com.lanveto.download.dialog;

import android.text.TextUtils;
import android.util.SparseArray;

import com.lanveto.player.localserver.AcosServer;
import com.daldevik.helper.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MediaFormatDetector {

    /**
     * Only the values matter: containsBrand scans them in index order and ignores the keys.
     */
    public static SparseArray<String> mp4Brands = new SparseArray<String>();

    public static SparseArray<String> gp3Brands = new SparseArray<String>();

    static {
        mp4Brands.put(0, "avc1");
        mp4Brands.put(1, "F4V");
        mp4Brands.put(2, "F4P");
        mp4Brands.put(3, "iso2");
        mp4Brands.put(4, "isom");
        mp4Brands.put(5, "mmp4");
        mp4Brands.put(6, "mp41");
        mp4Brands.put(7, "mp42");
        mp4Brands.put(8, "NDSC");
        mp4Brands.put(9, "NDSH");
        mp4Brands.put(10, "NDSM");
        mp4Brands.put(11, "NDSP");
        mp4Brands.put(12, "NDSS");
        mp4Brands.put(13, "NDXC");
        mp4Brands.put(14, "NDXH");
        mp4Brands.put(15, "NDXM");
        mp4Brands.put(16, "NDXP");
        mp4Brands.put(17, "NDXS");

        gp3Brands.put(1, "3g2a");
        gp3Brands.put(2, "3g2b");
        gp3Brands.put(3, "3g2c");
        gp3Brands.put(4, "3ge6");
        gp3Brands.put(5, "3ge7");
        gp3Brands.put(6, "3gg6");
        gp3Brands.put(7, "3gp1");
        gp3Brands.put(8, "3gp2");
        gp3Brands.put(9, "3gp3");
        gp3Brands.put(10, "3ge7");
        gp3Brands.put(11, "3gg6");
        gp3Brands.put(12, "3gp1");
        gp3Brands.put(13, "3gp2");
        gp3Brands.put(14, "3gp3");
        gp3Brands.put(15, "3gp4");
        gp3Brands.put(16, "3gp5");
        gp3Brands.put(17, "3gp6");
        gp3Brands.put(18, "3gs7");
        gp3Brands.put(19, "KDDI");
    }

    /**
     * Reads up to 32 bytes and always closes the stream, even on success. Bytes 0-2 equal to "FLV"
     * mean FLV. Bytes 4-7 equal to "ftyp" mean the brand is bytes 8-11. Bytes decode with the
     * platform default charset. Fewer than 12 bytes give UNKNOWN unless they start with "FLV".
     */
    public static MediaFormat detectFormat(InputStream is) {
        MediaFormat format = MediaFormat.UNKNOWN;
        try {
            byte[] bytes = IoUtils.readBytes(is, 32);
            // Math.min keeps a short read of fewer than 3 bytes from reading past the array.
            String header = new String(bytes, 0, Math.min(3, bytes.length));
            if (TextUtils.equals("FLV", header)) {
                return MediaFormat.FLV;
            } else if (bytes.length >= 12) {
                header = new String(bytes, 4, 4);

                if (TextUtils.equals(header, "ftyp")) {

                    String brand = new String(bytes, 8, 4);

                    Logger.error("SingleHttpDownloadTask", "ftyp=" + brand);

                    if (containsBrand(mp4Brands, brand)) {

                        return MediaFormat.MP4;

                    } else if (containsBrand(gp3Brands, brand)) {
                        return MediaFormat.GP3;
                    }

                    // An "ftyp" box with a brand in neither table yields UNKNOWN; the finally
                    // block still closes the stream after any of these returns.
                    return format;

                }
            }

        } catch (FileNotFoundException e) {
            Logger.error("SingleHttpDownloadTask", "e=" + e);
        } catch (IOException e) {
            Logger.error("SingleHttpDownloadTask", "e=" + e);
        } finally {
            IoUtils.closeQuietly(is);
        }

        return format;
    }

    /**
     * Linear, case-sensitive scan of the table values.
     */
    private static boolean containsBrand(SparseArray<String> brands, String brand) {
        int size = brands.size();

        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(brands.valueAt(i), brand))
                return true;
        }

        return false;
    }


    /**
     * A null or empty mime counts as video, and isAudioContentType treats it as audio too, so
     * needUrlRefresh treats an unknown type as playable media.
     */
    public static boolean isVideoContentType(String mime) {
        return TextUtils.isEmpty(mime) ||
                mime.startsWith("video") ||
                TextUtils.equals(mime, "application/octet-stream") ||
                TextUtils.equals(mime, "application/ogg") ||
                TextUtils.equals(mime, "application/mp4");
    }

    public static boolean isAudioContentType(String mime) {
        // Playlist types "audio/x-mpegurl" and "audio/mpegurl" are excluded, so an audio-labelled
        // playlist is not treated as audio.
        return TextUtils.isEmpty(mime) || (mime.startsWith("audio/") && !TextUtils.equals("audio/x-mpegurl", mime) && !TextUtils.equals("audio/mpegurl", mime));
    }

    public static boolean isMp4Mime(String mime) {
        return !TextUtils.isEmpty(mime) && (TextUtils.equals("video/mp4", mime) || TextUtils.equals("application/mp4", mime));
    }

    public static boolean isFlvMime(String mime) {
        return !TextUtils.isEmpty(mime) && TextUtils.equals("video/x-flv", mime);
    }

    public static boolean is3gpMime(String mime) {
        return !TextUtils.isEmpty(mime) && TextUtils.equals("video/3gpp", mime);
    }

    public static boolean is3g2Mime(String mime) {
        return !TextUtils.isEmpty(mime) && TextUtils.equals("video/3gpp2", mime);
    }

    public static boolean isWebmMime(String mime) {
        return !TextUtils.isEmpty(mime) && TextUtils.equals("video/webm", mime);
    }

    public static boolean isOggMime(String mime) {
        return !TextUtils.isEmpty(mime) && TextUtils.equals("video/ogg", mime);
    }

    /**
     * Exact matches only: "video/mp4; codecs=avc1" gives UNKNOWN. No mime maps to M3U.
     */
    public static MediaFormat mimeToFormat(String mime) {
        MediaFormat format = MediaFormat.UNKNOWN;

        if (isMp4Mime(mime))
            format = MediaFormat.MP4;
        else if (isFlvMime(mime))
            format = MediaFormat.FLV;
        else if (isWebmMime(mime))
            format = MediaFormat.WEBM;
        else if (is3gpMime(mime))
            format = MediaFormat.GP3;
        else if (is3g2Mime(mime))
            format = MediaFormat.GP32;
        else if (isOggMime(mime))
            format = MediaFormat.OGG;

        return format;
    }


    /**
     * Empty paths, non-regular files and files under 32 bytes return UNKNOWN without the native
     * check. Otherwise the header is tried first; if it gives UNKNOWN, or the file cannot be
     * opened, AcosServer.checkIsMp4File returning 1 makes it MP4.
     */
    public static MediaFormat detectFileFormat(String filePath) {
        MediaFormat format = MediaFormat.UNKNOWN;

        if (TextUtils.isEmpty(filePath))
            return format;

        File file = new File(filePath);

        if (!file.isFile() || file.length() < 32)
            return format;

        FileInputStream fin = null;

        try {
            fin = new FileInputStream(filePath);

            format = detectFormat(fin);

            if (format != MediaFormat.UNKNOWN)
                return format;

        } catch (FileNotFoundException e) {
            Logger.error("SingleHttpDownloadTask", "e=" + e);
        } finally {
            IoUtils.closeQuietly(fin);
        }

        // 文件头无法识别时，交给本地服务判断是否为mp4
        AcosServer server = new AcosServer();
        if (1 == server.checkIsMp4File(filePath)) {
            Logger.info("SingleHttpDownloadTask", "get file type(by file header native)=mp4!!");
            format = MediaFormat.MP4;
        }

        return format;
    }
}
