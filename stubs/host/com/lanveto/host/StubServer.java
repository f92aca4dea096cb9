package com.lanveto.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The servers the app names (feedback, update, remote config, OpenSubtitles' XML-RPC search, files by URL), as one
 * server on 127.0.0.1 ports 80 (http) and 443 (https). The app's host names reach it through the hosts file
 * {@code stubs/hosts} (-Djdk.net.hosts.file); the https certificate is made by the build (target/stub-server.p12).
 * Answers come from the data folder {@code stubs/server-data}; what the app sends (feedback) goes to the run folder
 * {@code target/stub-server}.
 */
public final class StubServer {
    public static final File DATA_DIR = new File("stubs/server-data");
    public static final File RUN_DIR = new File("target/stub-server");
    /** Each feedback received, appended as "contact: ...", "contents: ..." and an empty line. */
    public static final File FEEDBACK_FILE = new File(RUN_DIR, "feedback.txt");
    private static final File KEY_STORE = new File("target/stub-server.p12");
    private static final char[] KEY_PASSWORD = "stubserver".toCharArray();
    /** Set once started: the test classes may be loaded by more than one class loader in one JVM. */
    private static final String STARTED = "com.lanveto.host.StubServer.started";

    private StubServer() {
    }

    /** Starts the server once per JVM. */
    public static synchronized void start() throws Exception {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        RUN_DIR.mkdirs();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", new Handler());
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stub-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        System.setProperty(STARTED, "true");
    }

    /**
     * The JDK's own TLS, its classes set up here at once: Robolectric puts Conscrypt before the JDK's providers
     * while a test runs, and the JDK's TLS set up then looks its EC curves up through Conscrypt, which fails.
     */
    private static SSLContext sslContext() throws Exception {
        Provider[] providers = Security.getProviders();
        int conscrypt = 0;
        while (conscrypt < providers.length && !providers[conscrypt].getName().equals("Conscrypt")) {
            conscrypt++;
        }
        if (conscrypt < providers.length) {
            Security.removeProvider("Conscrypt");
        }
        try {
            return jdkSslContext();
        } finally {
            if (conscrypt < providers.length) {
                Security.insertProviderAt(providers[conscrypt], conscrypt + 1);
            }
        }
    }

    private static SSLContext jdkSslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keys.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        factory.init(keys, KEY_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(factory.getKeyManagers(), null, null);
        context.createSSLEngine();
        return context;
    }

    private static final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = exchange.getRequestURI().getPath();
                byte[] body = readAll(exchange.getRequestBody());
                if (path.equals("/v1/torrent/feedback.json")) {
                    feedback(exchange, new String(body, StandardCharsets.UTF_8));
                } else if (path.equals("/v1/torrent/upgrade.json")) {
                    sendFile(exchange, new File(DATA_DIR, "upgrade.json"), "application/json");
                } else if (path.equals("/v1/config/global.json")) {
                    sendFile(exchange, new File(DATA_DIR, "global.json"), "application/json");
                } else if (path.equals("/xml-rpc")) {
                    xmlRpc(exchange, new String(body, StandardCharsets.UTF_8));
                } else if (path.startsWith("/download/")) {
                    subtitleDownload(exchange, path.substring("/download/".length()));
                } else if (path.startsWith("/files/")) {
                    sendFile(exchange, dataFile("files", path.substring("/files/".length())),
                            path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream");
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        }
    }

    // ---- feedback ---------------------------------------------------------------------------

    private static void feedback(HttpExchange exchange, String form) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String contents = fields.get("contents");
        int ret = 0;
        if (contents != null && !contents.trim().isEmpty()) {
            synchronized (StubServer.class) {
                try (Writer out = new OutputStreamWriter(new FileOutputStream(FEEDBACK_FILE, true), StandardCharsets.UTF_8)) {
                    out.write("contact: " + fields.get("contact") + "\ncontents: " + contents + "\n\n");
                }
            }
            ret = 1;
        }
        send(exchange, 200, "application/json", ("{\"data\":{\"ret\":" + ret + "}}").getBytes(StandardCharsets.UTF_8));
    }

    // ---- OpenSubtitles XML-RPC ----------------------------------------------------------------

    private static final Pattern METHOD = Pattern.compile("<methodName>\\s*(\\w+)\\s*</methodName>");
    private static final Pattern MEMBER = Pattern.compile(
            "<member>\\s*<name>(.*?)</name>\\s*<value>(?:\\s*<(\\w+)>(.*?)</\\2>|([^<]*))\\s*</value>\\s*</member>", Pattern.DOTALL);

    /**
     * LogIn gives a token; SearchSubtitles answers each criterion (a struct of sublanguageid and query) from
     * {@code subtitles/<sublanguageid>/<file>}: a file matches when every word of the query is a word of its name.
     * The language names come from {@code subtitles/languages.txt} (id, tab, name).
     */
    private static void xmlRpc(HttpExchange exchange, String call) throws IOException {
        Matcher method = METHOD.matcher(call);
        String name = method.find() ? method.group(1) : "";
        StringBuilder result = new StringBuilder();
        // LogIn ignores every parameter and always answers with the same token, whereas
        // OpenSubtitles' LogIn takes a user name, a password, a language and a user agent and
        // gives a token for that session.
        if (name.equals("LogIn")) {
            result.append("<struct>").append(member("token", string("stub-token")))
                    .append(member("status", string("200 OK"))).append("</struct>");
        } else if (name.equals("SearchSubtitles")) {
            Map<String, Map<String, String>> found = new LinkedHashMap<>();
            Map<String, String> languageNames = languageNames();
            String host = exchange.getRequestHeaders().getFirst("Host");
            // Every struct after the method name is read as a search criterion, and the token the
            // call carries is never checked, whereas OpenSubtitles answers a search only for a
            // token it gave out at LogIn.
            String[] criteria = call.split("<struct>");
            for (int i = 1; i < criteria.length; i++) {
                Map<String, String> criterion = members(criteria[i]);
                String query = criterion.get("query");
                // A criterion without a query is skipped, so a search by moviehash and
                // moviebytesize or by imdbid finds nothing here, though OpenSubtitles'
                // SearchSubtitles answers those criteria.
                if (query == null) {
                    continue;
                }
                List<String> words = words(query);
                String langs = criterion.get("sublanguageid");
                List<String> wanted = langs == null || langs.isEmpty() ? null : Arrays.asList(langs.split(","));
                File[] langDirs = new File(DATA_DIR, "subtitles").listFiles(File::isDirectory);
                for (File langDir : langDirs == null ? new File[0] : langDirs) {
                    if (wanted != null && !wanted.contains(langDir.getName())) {
                        continue;
                    }
                    File[] files = langDir.listFiles(File::isFile);
                    Arrays.sort(files);
                    for (File file : files) {
                        // Matching is on whole words of the file name here: the query "big buck"
                        // finds "Big.Buck.Bunny.srt", but "buc" finds nothing.
                        if (!words.isEmpty() && words(file.getName()).containsAll(words)) {
                            // Each hit carries only these six fields, a small part of the struct
                            // OpenSubtitles gives for each subtitle, which also has fields such as
                            // IDSubtitleFile, MovieName and IDMovieImdb.
                            Map<String, String> data = new LinkedHashMap<>();
                            String fileName = file.getName();
                            data.put("SubFileName", fileName);
                            data.put("MovieReleaseName", fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName);
                            data.put("LanguageName", languageNames.getOrDefault(langDir.getName(), langDir.getName()));
                            data.put("SubLanguageID", langDir.getName());
                            data.put("SubRating", "0.0");
                            // The link points back at this server through the request's Host
                            // header, whereas OpenSubtitles' links point at its own download host.
                            data.put("SubDownloadLink", "http://" + host + "/download/" + langDir.getName() + "/"
                                    + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20") + ".gz");
                            found.put(langDir.getName() + "/" + fileName, data);
                        }
                    }
                }
            }
            result.append("<struct>").append(member("status", string("200 OK")));
            if (found.isEmpty()) {
                // as the real server: data is false when nothing matched
                result.append(member("data", "<value><boolean>0</boolean></value>"));
            } else {
                StringBuilder array = new StringBuilder("<value><array><data>");
                for (Map<String, String> data : found.values()) {
                    array.append("<value><struct>");
                    for (Map.Entry<String, String> field : data.entrySet()) {
                        array.append(member(field.getKey(), string(field.getValue())));
                    }
                    array.append("</struct></value>");
                }
                result.append(member("data", array.append("</data></array></value>").toString()));
            }
            result.append("</struct>");
        } else {
            String fault = "<?xml version=\"1.0\"?><methodResponse><fault><value><struct>"
                    + member("faultCode", "<value><int>-32601</int></value>")
                    + member("faultString", string("unknown method " + name))
                    + "</struct></value></fault></methodResponse>";
            send(exchange, 200, "text/xml", fault.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String response = "<?xml version=\"1.0\"?><methodResponse><params><param><value>" + result
                + "</value></param></params></methodResponse>";
        send(exchange, 200, "text/xml", response.getBytes(StandardCharsets.UTF_8));
    }

    /** The subtitle file (path already decoded), gzipped, as OpenSubtitles' SubDownloadLink serves it. */
    private static void subtitleDownload(HttpExchange exchange, String path) throws IOException {
        File file = dataFile("subtitles", path.endsWith(".gz") ? path.substring(0, path.length() - 3) : path);
        if (file == null || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(Files.readAllBytes(file.toPath()));
        }
        send(exchange, 200, "application/x-gzip", gz.toByteArray());
    }

    private static Map<String, String> languageNames() throws IOException {
        Map<String, String> names = new HashMap<>();
        File list = new File(DATA_DIR, "subtitles/languages.txt");
        if (list.isFile()) {
            for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
                String[] columns = line.split("\t");
                if (columns.length == 2) {
                    names.put(columns[0], columns[1]);
                }
            }
        }
        return names;
    }

    private static Map<String, String> members(String struct) {
        Map<String, String> members = new HashMap<>();
        int end = struct.indexOf("</struct>");
        Matcher m = MEMBER.matcher(end < 0 ? struct : struct.substring(0, end));
        while (m.find()) {
            String value = m.group(3) != null ? m.group(3) : m.group(4);
            members.put(m.group(1).trim(), unescape(value));
        }
        return members;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private static String member(String name, String value) {
        return "<member><name>" + name + "</name>" + value + "</member>";
    }

    private static String string(String text) {
        return "<value><string>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</string></value>";
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    // ---- files --------------------------------------------------------------------------------

    /** A file under the data folder's dir, or null for a path that leaves it. */
    private static File dataFile(String dir, String relative) throws IOException {
        File base = new File(DATA_DIR, dir).getCanonicalFile();
        File file = new File(base, relative).getCanonicalFile();
        return file.toPath().startsWith(base.toPath()) ? file : null;
    }

    private static void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (file == null || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            byte[] body = Files.readAllBytes(file.toPath());
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range == null || !range.startsWith("bytes=")) {
                send(exchange, 200, type, body);
                return;
            }
            // "bytes=N-": the rest of the file from N, as a download that resumes asks for it
            int from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            send(exchange, 206, type, Arrays.copyOfRange(body, from, body.length));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
