/*
 * Classifies paths by the text after their last dot, lower-cased and compared against fixed
 * extension lists, and adds a permission check and a CPU ABI prefix test. Several public methods
 * are plain aliases that delegate to another, so a change to one list reaches every alias. Nothing
 * here touches the file system; a path is judged by its name alone.
 */
package com.daldevik.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lanveto.util.CommonUtils;

import java.util.Arrays;
import java.util.List;

/**
 * File kinds by extension (case ignored), plus device and permission checks. Subtitle types match
 * SubtitleProvider.isSupportedFormat.
 */
public class FileTypeUtil {
    private static final List<String> VIDEO = Arrays.asList("mp4", "mkv", "avi", "rmvb", "rm", "flv",
            "wmv", "mov", "3gp", "3g2", "ts", "m2ts", "webm", "m4v", "mpg", "mpeg", "vob", "asf", "f4v", "ogv");
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "flac", "aac", "m4a", "ogg",
            "wma", "ape", "amr", "mid");
    private static final List<String> SUBTITLE = Arrays.asList("ass", "srt", "vtt", "webvtt", "ttml");
    private static final List<String> TEXT = Arrays.asList("txt", "nfo", "log");
    private static final List<String> PICTURE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    /**
     * Takes everything after the last dot, even across a slash: "Movie.MKV" gives "mkv" and
     * "dir.v2/file" gives "v2/file". A name with no dot gives "", which matches no list, so every
     * check is false for it. A null path throws.
     */
    private static String getExtension(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase();
    }

    public static boolean isVideoFile(String path) {
        return VIDEO.contains(getExtension(path));
    }

    /**
     * Alias of isVideoFile, as isMusic, isSubtitle, isSupportedFile and canReadMedia are for their
     * counterparts.
     */
    public static boolean isVideo(String path) {
        return isVideoFile(path);
    }

    public static boolean isAudioFile(String path) {
        return AUDIO.contains(getExtension(path));
    }

    public static boolean isMusic(String path) {
        return isAudioFile(path);
    }

    public static boolean isSubtitleFile(String path) {
        return SUBTITLE.contains(getExtension(path));
    }

    public static boolean isSubtitle(String path) {
        return isSubtitleFile(path);
    }

    public static boolean isText(String path) {
        return TEXT.contains(getExtension(path));
    }

    public static boolean isPicture(String path) {
        return PICTURE.contains(getExtension(path));
    }

    /**
     * Matches the whole extension, so "a.torrent" and "A.TORRENT" count but "a.torrent.part" does
     * not.
     */
    public static boolean isTorrentFile(String path) {
        return "torrent".equals(getExtension(path));
    }

    /**
     * Video or audio.
     */
    public static boolean isPlayable(String path) {
        return isVideoFile(path) || isAudioFile(path);
    }

    /**
     * Video, audio or subtitle.
     */
    public static boolean isSupported(String path) {
        return isPlayable(path) || isSubtitleFile(path);
    }

    public static boolean isSupportedFile(String path) {
        return isSupported(path);
    }

    /**
     * True when the last "." comes after the last "/", e.g. "a/b.srt" but not "http://a.com/sub".
     */
    public static boolean hasFileExtension(String url) {
        // With neither character present both sides are -1, so the result is false; "a.b/c" is
        // also false.
        return url.lastIndexOf('.') > url.lastIndexOf('/');
    }

    public static boolean hasStorageAccess(Context context) {
        // Checks READ_EXTERNAL_STORAGE alone. checkCallingOrSelfPermission also succeeds when an
        // IPC caller holds the permission; outside an IPC it checks this app.
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canReadMedia(Context context) {
        return hasStorageAccess(context);
    }

    /**
     * The native libraries are shipped for ARM and x86 only.
     */
    public static boolean isSupportedDevice(Context context) {
        // This is a prefix test, so "armeabi-v7a", "arm64-v8a", "x86" and "x86_64" all pass, and
        // any ABI starting otherwise fails.
        String abi = CommonUtils.getCpuAbi();
        return abi.startsWith("arm") || abi.startsWith("x86");
    }

    /**
     * WebM plays from Android 2.3.3 (API 10) on.
     */
    public static boolean isWebmSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
    }
}
