/*
 * Talks to the OpenSubtitles XML-RPC endpoint over HTTP. On a ThreadManager worker, startSearch
 * takes the stored request and calls LogIn and then SearchSubtitles through call. call encodes the
 * parameters with writeValue and decodes the reply with readValue and readMembers. toItem maps the
 * hits, and download fetches a chosen file on a worker the same way. Both pass their outcome to
 * post, which runs it on the main thread only if generation still equals the value captured when
 * the work began, so cancel discards anything in flight.
 */
package com.lanveto.subs.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Xml;

import com.daldevik.helper.Logger;
import com.lanveto.util.ThreadManager;

import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Online subtitle search on opensubtitles.org through its XML-RPC API (LogIn, then
 * SearchSubtitles), and download of a chosen result. The network work runs on ThreadManager;
 * the listener is called on the main thread. cancel() drops every answer still on its way.
 */
public class SubtitleSearcher {
    /**
     * Reasons given to onFailure: network covers any exception along the way, and server covers a
     * reply whose status does not start with 200.
     */
    public static final int FAILURE_NETWORK = 1;
    public static final int FAILURE_SERVER = 2;

    private static final String TAG = "SubtitleSearcher";
    private static final String SERVER_URL = "http://api.opensubtitles.org/xml-rpc";
    /**
     * Sent as the fourth LogIn parameter to identify the client.
     */
    private static final String USER_AGENT = "TemporaryUserAgent";

    private final SubtitleSearchListener listener;
    private final URL serverUrl;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String[] languages;
    private SubtitleSearchRequest request;
    /**
     * Volatile, so a cancel from any thread is seen by the main-thread check in post. For example,
     * startSearch captures 0, cancel raises it to 1, and the later result carrying 0 is dropped.
     */
    private volatile int generation = 0;

    public SubtitleSearcher(Context context, SubtitleSearchListener listener) throws MalformedURLException {
        this.listener = listener;
        // Built once from the constant; every call opens a new connection to it.
        this.serverUrl = new URL(SERVER_URL);
    }

    public void setLanguages(String[] languages) {
        this.languages = languages;
    }

    /**
     * Sets the request that the next startSearch sends.
     */
    public void search(SubtitleSearchRequest request) {
        // Only stored: nothing is sent until startSearch, and a later search call does not affect
        // a search already started.
        this.request = request;
    }

    public void startSearch() {
        // Request and generation are copied before the worker starts. A search or cancel made
        // afterwards therefore cannot change what this run sends or let its stale result through.
        final SubtitleSearchRequest current = request;
        final int gen = generation;
        if (current == null) {
            // With no request, the method returns without calling the listener at all.
            return;
        }
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<SubtitleItem> items = new ArrayList<SubtitleItem>();
                int failure = 0;
                try {
                    // Anonymous LogIn with an empty user name and password. A fault reply makes
                    // call return null, which isOk counts as a server failure.
                    Map<?, ?> login = (Map<?, ?>) call("LogIn", "", "", "en", USER_AGENT);
                    if (!isOk(login)) {
                        failure = FAILURE_SERVER;
                    } else {
                        Map<String, Object> limit = new HashMap<String, Object>();
                        // limit is an Integer, so writeValue sends it as an XML-RPC int.
                        limit.put("limit", 100);
                        // The login token is the first parameter, followed by the list of criteria
                        // and the limit struct.
                        Map<?, ?> result = (Map<?, ?>) call("SearchSubtitles", login.get("token"),
                                buildQueries(current), limit);
                        if (!isOk(result)) {
                            failure = FAILURE_SERVER;
                        } else if (result.get("data") instanceof List) {
                            // "data" is false when nothing matched
                            for (Object entry : (List<?>) result.get("data")) {
                                // Each entry must be a struct; anything else throws
                                // ClassCastException, and the search is then reported as a network
                                // failure.
                                items.add(toItem((Map<?, ?>) entry));
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "search failed: " + e);
                    // Every exception, including an HTTP error status or malformed XML, maps to
                    // FAILURE_NETWORK, and any items gathered so far are not delivered.
                    failure = FAILURE_NETWORK;
                }
                // failure 0 means success; onResults then gets the list, which is empty when data
                // was false.
                final int reason = failure;
                post(gen, new Runnable() {
                    @Override
                    public void run() {
                        if (reason != 0) {
                            listener.onFailure(reason);
                        } else {
                            listener.onResults(items);
                        }
                    }
                });
            }
        });
    }

    /**
     * Saves the subtitle at url to targetPath, unpacking it when it comes gzipped (as the
     * SubDownloadLink files do).
     */
    public void download(final String url, final String targetPath) {
        // The generation is captured before the worker runs, the same as in startSearch.
        final int gen = generation;
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                File target = new File(targetPath);
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    InputStream in = new BufferedInputStream(conn.getInputStream());
                    try {
                        // mark(2) lets the first two bytes be peeked and then pushed back by
                        // reset, so a plain file is still copied from its first byte.
                        in.mark(2);
                        // read returns 0 to 255, so the comparison with 0x8b works; && skips the
                        // second read when the first byte is not 0x1f.
                        boolean gzipped = in.read() == 0x1f && in.read() == 0x8b;
                        in.reset();
                        if (gzipped) {
                            in = new GZIPInputStream(in);
                        }
                        if (target.getParentFile() != null) {
                            // Creates the missing parent folders of targetPath. Its result is not
                            // checked, so a failure shows up when the FileOutputStream opens.
                            target.getParentFile().mkdirs();
                        }
                        OutputStream out = new FileOutputStream(target);
                        try {
                            byte[] buffer = new byte[8192];
                            int len;
                            // read returns -1 at the end of the stream, which ends the loop.
                            while ((len = in.read(buffer)) > 0) {
                                out.write(buffer, 0, len);
                            }
                        } finally {
                            out.close();
                        }
                        // Reached only after the output stream has closed without error.
                        success = true;
                    } finally {
                        in.close();
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    Logger.error(TAG, "download failed: " + e);
                    // Removes a partly written file, so a failed download leaves nothing at
                    // targetPath.
                    target.delete();
                }
                final boolean result = success;
                post(gen, new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadFinished(result);
                    }
                });
            }
        });
    }

    public void cancel() {
        // Does not stop network work already running; it only makes post discard the answers when
        // they arrive.
        generation++;
    }

    private void post(final int gen, final Runnable task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The check runs when the runnable executes on the main thread, not when it is
                // posted, so a cancel made in between still wins.
                if (gen == generation) {
                    task.run();
                }
            }
        });
    }

    /**
     * One criterion per way of matching: the file hash, the IMDb id, the text query.
     */
    private List<Object> buildQueries(SubtitleSearchRequest request) throws IOException {
        // Codes are joined with commas, so eng and fre give eng,fre; with no languages at all, the
        // empty string is sent.
        String[] langs = request.languages != null ? request.languages : languages;
        String langIds = langs == null ? "" : TextUtils.join(",", langs);
        List<Object> queries = new ArrayList<Object>();
        // The hash criterion is added only when the path names an existing regular file.
        if (request.videoPath != null && new File(request.videoPath).isFile()) {
            File video = new File(request.videoPath);
            Map<String, Object> byHash = new HashMap<String, Object>();
            byHash.put("sublanguageid", langIds);
            byHash.put("moviehash", computeHash(video));
            // Cast to double so that writeValue sends a double; a Long would fall through to the
            // string branch.
            byHash.put("moviebytesize", (double) video.length());
            queries.add(byHash);
        }
        if (!TextUtils.isEmpty(request.imdbId)) {
            Map<String, Object> byImdb = new HashMap<String, Object>();
            byImdb.put("sublanguageid", langIds);
            // The tt prefix is dropped, so tt1234567 becomes 1234567.
            byImdb.put("imdbid", request.imdbId.replaceFirst("^tt", ""));
            queries.add(byImdb);
        }
        if (!TextUtils.isEmpty(request.query)) {
            Map<String, Object> byQuery = new HashMap<String, Object>();
            byQuery.put("sublanguageid", langIds);
            byQuery.put("query", request.query);
            queries.add(byQuery);
        }
        // The list may be empty when the request has no usable file, id or query. Otherwise it is
        // sent as an XML-RPC array in the order hash, id, query.
        return queries;
    }

    private static SubtitleItem toItem(Map<?, ?> data) {
        // String.valueOf turns a missing field into the text null, so the file name, language and
        // URL are never null references.
        String fileName = String.valueOf(data.get("SubFileName"));
        String title = data.get("MovieReleaseName") == null ? "" : data.get("MovieReleaseName").toString().trim();
        double rating = 0;
        try {
            // A missing rating becomes the text null, which fails to parse and leaves the rating
            // at 0.
            rating = Double.parseDouble(String.valueOf(data.get("SubRating")));
        } catch (NumberFormatException e) {
            // no rating
        }
        // A blank release name falls back to the file name as the shown title.
        return new SubtitleItem(title.isEmpty() ? fileName : title, String.valueOf(data.get("LanguageName")),
                rating, fileName, String.valueOf(data.get("SubDownloadLink")));
    }

    private static boolean isOk(Map<?, ?> result) {
        // status is a text such as 200 OK; the null result of a fault reply counts as not ok.
        return result != null && String.valueOf(result.get("status")).startsWith("200");
    }

    /**
     * OpenSubtitles' hash: the size plus the sums of the first and last 64 KiB read as
     * little-endian 64-bit words, as 16 hex digits.
     */
    static String computeHash(File file) throws IOException {
        // For a 100-byte file, chunk is 100. Both sums then read bytes 0 to 99, only twelve whole
        // 8-byte words count, and the last 4 bytes are skipped.
        long size = file.length();
        int chunk = (int) Math.min(65536, size);
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            // For files under 64 KiB, the tail offset clamps to 0, so the head is summed twice;
            // all additions wrap around in 64 bits.
            long hash = size + sumWords(raf, 0, chunk) + sumWords(raf, Math.max(0, size - 65536), chunk);
            // %016x prints a negative long as its two's-complement hex, so the result is always at
            // least 16 digits padded with zeros.
            return String.format("%016x", hash);
        } finally {
            raf.close();
        }
    }

    private static long sumWords(RandomAccessFile raf, long offset, int length) throws IOException {
        byte[] buffer = new byte[length];
        raf.seek(offset);
        // readFully throws EOFException if fewer than length bytes remain after offset.
        raf.readFully(buffer);
        ByteBuffer words = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
        long sum = 0;
        while (words.remaining() >= 8) {
            sum += words.getLong();
        }
        return sum;
    }

    /**
     * Sends one XML-RPC call and returns its decoded result: Map for a struct, List for an array,
     * String, Integer, Double or Boolean. A fault answer gives null.
     */
    private Object call(String method, Object... params) throws Exception {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\"?><methodCall><methodName>")
                .append(method).append("</methodName><params>");
        // Each argument becomes one param element, in order, encoded recursively by writeValue.
        for (Object param : params) {
            body.append("<param>");
            writeValue(body, param);
            body.append("</param>");
        }
        body.append("</params></methodCall>");

        HttpURLConnection conn = (HttpURLConnection) serverUrl.openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "text/xml");
        // The body is sent as UTF-8, and the stream is closed before the reply is read.
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();

        // An HTTP error status makes getInputStream throw IOException, which propagates to the
        // worker's catch.
        InputStream in = conn.getInputStream();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // A methodResponse holds either a fault or params, so the first fault or value
                    // start tag decides the result; the first value found is the first returned
                    // param.
                    if ("fault".equals(parser.getName())) {
                        Logger.error(TAG, method + " fault");
                        return null;
                    } else if ("value".equals(parser.getName())) {
                        return readValue(parser);
                    }
                }
            }
            // A reply with neither element also gives null.
            return null;
        } finally {
            in.close();
            conn.disconnect();
        }
    }

    /**
     * Map becomes struct, List becomes array, Integer becomes int and Double becomes double.
     * Everything else, including Boolean, Long and null, is sent as a string of its String.valueOf
     * text.
     */
    private static void writeValue(StringBuilder sb, Object value) {
        sb.append("<value>");
        if (value instanceof Map) {
            sb.append("<struct>");
            for (Map.Entry<?, ?> member : ((Map<?, ?>) value).entrySet()) {
                sb.append("<member><name>").append(escape(member.getKey().toString())).append("</name>");
                writeValue(sb, member.getValue());
                sb.append("</member>");
            }
            sb.append("</struct>");
        } else if (value instanceof List) {
            sb.append("<array><data>");
            for (Object item : (List<?>) value) {
                writeValue(sb, item);
            }
            sb.append("</data></array>");
        } else if (value instanceof Integer) {
            sb.append("<int>").append(value).append("</int>");
        } else if (value instanceof Double) {
            sb.append("<double>").append(value).append("</double>");
        } else {
            sb.append("<string>").append(escape(String.valueOf(value))).append("</string>");
        }
        sb.append("</value>");
    }

    private static String escape(String text) {
        // & is replaced first, so the entities added for < and > are not escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // The parser is on <value>; reads up to the matching </value>.
    private static Object readValue(XmlPullParser parser) throws Exception {
        Object result = null;
        StringBuilder text = new StringBuilder();
        int event;
        // Nested struct and array values are read by readMembers, which consumes everything up to
        // their closing tag, so this test only meets this value's own </value>.
        while ((event = parser.next()) != XmlPullParser.END_TAG || !"value".equals(parser.getName())) {
            if (event == XmlPullParser.TEXT) {
                // Text is collected for an untyped value. It is used only when no type element set
                // result, and it is not trimmed.
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                String type = parser.getName();
                if ("struct".equals(type)) {
                    result = readMembers(parser, "struct", new HashMap<String, Object>(), null);
                } else if ("array".equals(type)) {
                    result = readMembers(parser, "array", null, new ArrayList<Object>());
                } else {
                    // nextText reads the scalar's text and leaves the parser on its end tag, so
                    // <int> 42 </int> gives 42 after the trim.
                    String raw = parser.nextText().trim();
                    if ("int".equals(type) || "i4".equals(type)) {
                        result = Integer.valueOf(raw);
                    } else if ("double".equals(type)) {
                        result = Double.valueOf(raw);
                    } else if ("boolean".equals(type)) {
                        // Only 1 is true; 0 or any other text is false.
                        result = "1".equals(raw);
                    } else {
                        // Other scalar types, such as string or dateTime.iso8601, are kept as
                        // their trimmed text.
                        result = raw;
                    }
                }
            }
        }
        // A value without a type tag is a string.
        return result != null ? result : text.toString();
    }

    // Fills struct (name -> value) or array (values) up to the closing tag.
    private static Object readMembers(XmlPullParser parser, String endTag, Map<String, Object> struct,
                                      List<Object> array) throws Exception {
        String name = null;
        int event;
        // For arrays, the data wrapper is passed over, since only name and value start tags are
        // acted on.
        while ((event = parser.next()) != XmlPullParser.END_TAG || !endTag.equals(parser.getName())) {
            if (event == XmlPullParser.START_TAG) {
                if ("name".equals(parser.getName())) {
                    name = parser.nextText().trim();
                } else if ("value".equals(parser.getName())) {
                    if (struct != null) {
                        // Each value is stored under the most recent name read in this struct.
                        struct.put(name, readValue(parser));
                    } else {
                        array.add(readValue(parser));
                    }
                }
            }
        }
        return struct != null ? struct : array;
    }
}
