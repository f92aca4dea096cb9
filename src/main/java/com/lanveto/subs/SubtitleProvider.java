/*
 * Loads subtitles and hands them to a single registered callback. Local files go through loadFile,
 * which runs a background task that detects the charset, reads the text and parses it. Remote
 * files go through fetchSubtitle, whose Volley listeners parse the response body. Both paths post
 * a code 1 message to the shared handler, so dispatchResult runs on the main looper, and a result
 * with no captions reaches the callback as null. findSubtitleFiles lists candidate files beside a
 * video before either load is called.
 */
package com.lanveto.subs;

import android.text.TextUtils;

import com.lanveto.network.RequestManager;
import com.lanveto.util.ThreadManager;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.daldevik.helper.Logger;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class SubtitleProvider
{
    private final String logTag = "SubtitleProvider";
    private final String volleyTag = "Volley_SubtitleProvider";

    private SubtitleCallback listener;
    /**
     * Bound to the main looper and shared by LoadTask and both Volley listeners as their only way
     * to return a result.
     */
    ProviderHandler handler = new ProviderHandler(this);

    /**
     * The format is the type argument when given, otherwise the URL suffix, e.g.
     * "movie.en.srt" gives "srt". Any failure returns null instead of throwing, including a format
     * with no parser or null text.
     */
    final Subtitle parseSubtitle(String url, String text, String type) {
        Subtitle subtitle = null;
        try {
            String format = type;
            if (TextUtils.isEmpty(type)) {
                format = url.substring(url.lastIndexOf(".") + 1);
            }
            // createParser returns null for an unknown format, so the next call throws and the
            // catch below turns that into a null result.
            SubtitleParser parser = createParser(format);
            subtitle = parser.parse(url, text);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return subtitle;
    }

    final void dispatchResult(final Subtitle subtitle) {
        if (listener != null) {
            Subtitle parsedSub = null;
            // An empty cue map counts as a failure, so the callback gets null just as it would for
            // a parse error.
            if (subtitle != null && !subtitle.cues.isEmpty()) {
                parsedSub = subtitle;
            }

            listener.onSubtitleReady(parsedSub);
        }
    }

    /**
     * 判断是否支持的字幕格式
     */
    public final static boolean isSupportedFormat(String type) {
        type = type.toLowerCase();
        // The "vtt" check is a suffix test, so "webvtt" also passes. createParser uses the same
        // four tests, keeping accepted formats and available parsers in step.
        return "ass".equals(type) || "srt".equals(type)
                || type.endsWith("vtt") || "ttml".equals(type);
    }

    /**
     * 获取指定视频文件所在目录对应的字幕文件路径
     */
    public final static String[] findSubtitleFiles(String filePath) {
        String[] files = null;
        File videoFile = new File(filePath);
        // A missing video returns null without scanning, as does a directory with no matching
        // file. The caller never gets an empty array.
        if (videoFile.exists()) {
            File srcDir = videoFile.getParentFile();
            String filename = videoFile.getName();
            if (filename.contains(".")) {
                filename = filename.substring(0, filename.lastIndexOf("."));
            }
            files = srcDir.list(new SubtitleFileFilter(filename));
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    String name = files[i];
                    // Names from list() are bare, so each is prefixed with the directory to give a
                    // usable absolute path.
                    files[i] = srcDir.getAbsolutePath() + File.separator + name;
                }
            } else {
                files = null;
            }
        }
        return files;
    }

    final String readFile(String filePath) {
        String enc = detectEncoding(filePath);
        InputStreamReader isr = null;
        try {
            File file = new File(filePath);
            isr = new InputStreamReader(new FileInputStream(file), enc);
            StringBuilder sb = new StringBuilder(64);
            char[] buffer = new char[8192];
            int len = 0;
            // Appends chunks until read() reports end of stream.
            while ((len = isr.read(buffer)) > 0) {
                sb.append(buffer, 0, len);
            }
            String text = sb.toString();
            // 如果有utf-8 BOM标志，则去掉
            if (text.charAt(0) == 65279) {
                text = text.substring(1);
                Logger.debug(logTag, "remove BOM flag");
            }
            return text;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (isr != null) {
                try {isr.close();} catch (IOException e) {}
            }
        }
    }

    private String detectEncoding(String filePath) {
        FileInputStream fis = null;
        String encoding = null;
        try {
            fis = new FileInputStream(filePath);
            byte[] buffer = new byte[4096];
            int read;
            UniversalDetector detector = new UniversalDetector(null);
            // Feeding stops once the detector is done, so for most files only the first few
            // 4096-byte chunks are read.
            while ((read = fis.read(buffer)) > 0 && !detector.isDone()) {
                detector.handleData(buffer,0,read);
            }
            detector.dataEnd();
            encoding = detector.getDetectedCharset();
            detector.reset();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {fis.close();} catch (IOException e) {}
            }
        }

        // The detector returns null when it cannot decide, and any read error also leaves encoding
        // null. Both cases fall back to UTF-8.
        if (TextUtils.isEmpty(encoding)) {
            encoding = "UTF-8";  //use utf-8 as default
            Logger.warn(logTag, "No encoding detected, use default utf-8");
        } else {
            Logger.debug(logTag, "Detected encoding " + encoding);
        }
        return encoding;
    }

    private SubtitleParser createParser(String type) {
        SubtitleParser parser = null;
        type = type.toLowerCase();
        if ("ass".equals(type)) {
            parser = new AssParser();
        } else if ("srt".equals(type)) {
            parser = new SrtParser();
        } else if (type.endsWith("vtt")) {
            parser = new VttParser();
        } else if ("ttml".equals(type)) {
            parser = new TtmlParser();
        }
        return parser;
    }

    public void cancelRequests() {
        // Cancels every request tagged for this provider in the shared queue. File loads are not
        // affected.
        RequestManager.getInstance().getAltQueue().cancelAll(volleyTag);
    }

    public void setListener(SubtitleCallback listener) {
        this.listener = listener;
    }

    /**
     * 加载本地字幕文件
     * @param filePath
     */
    public void loadFile(String filePath) {
        // Each call starts its own task, so overlapping loads each deliver a result, in whatever
        // order they finish.
        LoadTask task = new LoadTask(this, filePath);
        ThreadManager.getInstance().execute(task);
    }

    /**
     * 获取网络字幕文件的Cuetimes
     * @param url 网络字幕文件地址
     * @param type 字幕格式，如果为空，则根据url后缀识别
     */
    public void fetchSubtitle(final String url, final String type) {
        StringRequest request = new StringRequest(url,
                new SubtitleResponseListener(this, url, type),
                new SubtitleErrorListener(this));
        request.setTag(volleyTag);
        RequestQueue queue = RequestManager.getInstance().getAltQueue();
        // Cancels any earlier fetch first, so only the newest request reports back through the
        // listeners.
        queue.cancelAll(volleyTag);
        queue.add(request);
    }
}
