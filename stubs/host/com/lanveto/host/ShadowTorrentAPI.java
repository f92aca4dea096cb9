/*
 * All engine state is static and kept under the class lock, so every TorrentAPI instance sees one
 * engine; reset() drops the jobs, selections and limits. startDownload and startStream read the
 * .torrent and go through jobFor, which keeps one Job with its own daemon thread per info-hash. On
 * each pass that thread picks the stream file before any selected download file and copies one
 * chunk through copyChunk under IO_LOCK. It calls report when it is finished, when it has nothing
 * to fetch, or when 500 ms have passed since the last report. The job ends through stopIfIdle once
 * no download or stream wants it and no new start request came while it was finishing.
 */
package com.lanveto.host;

import com.lanveto.torrent.TorrentAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Host stand-in for the native torrent engine behind com.lanveto.torrent.TorrentAPI (libtorrent with
 * its JNI glue, loaded on a device through NativeLibraryLoader): a Robolectric shadow of TorrentAPI's
 * native methods, registered in src/test/resources/robolectric.properties.
 *
 * The swarm is a local seed folder named by the system property utorrent.seed.dir. It holds the
 * payload under each file's name in the torrent (info.name, or info.name/<path>) and .torrent files
 * for magnet links. A download copies the selected files' bytes from there into <save path>/<name>
 * on a background thread, no faster than the download limit when one is set, and posts the engine's
 * events through TorrentAPI.postAcosEvent as the Java side reads them (what 2 with arg1 2 speed,
 * 3 seeds, 4 peers, 13 downloading, 6 progress %, 10 per-file progress "hash:idx,permille;...",
 * 8 finished; what 1 with arg1 100 when the save path cannot be written). With no
 * payload in the seed folder it reports 0 seeds, 0 peers and 0 %, as an engine without peers does.
 * A magnet resolves to the .torrent of that info-hash found in the seed folder; a stream copies its
 * file first and reports to the player's "ACOS_VIDEO_EVENT" listener.
 */
@Implements(TorrentAPI.class)
public class ShadowTorrentAPI {
    public static final String SEED_DIR_PROPERTY = "utorrent.seed.dir";
    private static final String VIDEO_KEY = "ACOS_VIDEO_EVENT";
    private static final int CHUNK = 64 * 1024;
    // the stream is ready to play once this much of its file (or all of a smaller file) is in place
    private static final long STREAM_BUFFER = 1024 * 1024;

    private static final Object IO_LOCK = new Object();
    private static final Map<String, Job> jobs = new HashMap<>();
    // file selection per info-hash, kept across stops as the engine keeps file priorities
    private static final Map<String, Set<Integer>> selections = new HashMap<>();
    private static Job streamJob;
    private static String savePath;
    private static String saveTorrentPath;
    private static int downloadLimit;
    private static int uploadLimit;
    private static long nextSendTime;

    /** Forgets every torrent and limit, as a new engine process would: tests call it between tests. */
    public static void reset() {
        synchronized (ShadowTorrentAPI.class) {
            for (Job job : jobs.values()) {
                job.stopped = true;
            }
            jobs.clear();
            selections.clear();
            streamJob = null;
            downloadLimit = 0;
            uploadLimit = 0;
            ShadowTorrentAPI.class.notifyAll();
        }
    }

    @Implementation
    protected void ltInit() {
    }

    @Implementation
    protected void ltUninit() {
    }

    @Implementation
    protected void initNativeEnv() {
    }

    @Implementation
    protected void unInitNativeEnv() {
    }

    @Implementation
    protected String parseTorrentfile(String source) {
        TorrentMeta meta = TorrentMeta.read(new File(source));
        if (meta == null) {
            return null;
        }
        try {
            JSONArray files = new JSONArray();
            for (int i = 0; i < meta.names.size(); i++) {
                files.put(new JSONObject().put("idx", i).put("name", meta.names.get(i)).put("size", (long) meta.sizes.get(i)));
            }
            return new JSONObject().put("hash", meta.hash).put("files", files).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    @Implementation
    protected int setSavepath(String path) {
        savePath = path;
        return 0;
    }

    @Implementation
    protected int setSaveTorrentpath(String path) {
        saveTorrentPath = path;
        return 0;
    }

    @Implementation
    protected void setDownloadLimit(int size) {
        downloadLimit = size;
    }

    @Implementation
    protected void setUploadLimit(int size) {
        uploadLimit = size;
    }

    @Implementation
    protected int startDownload(String source) {
        if (source.startsWith("magnet:")) {
            new Thread(() -> resolveMagnet(source), "magnet").start();
            return 0;
        }
        TorrentMeta meta = TorrentMeta.read(new File(source));
        if (meta == null) {
            return -1;
        }
        synchronized (ShadowTorrentAPI.class) {
            Job job = jobFor(meta, source);
            job.downloading = true;
            job.requests++;
        }
        return 0;
    }

    @Implementation
    protected int setDownloadfileIndex(String hash, String indexes) {
        Set<Integer> selected = new HashSet<>();
        for (String index : indexes.split(";")) {
            if (!index.isEmpty()) {
                selected.add(Integer.parseInt(index.trim()));
            }
        }
        synchronized (ShadowTorrentAPI.class) {
            selections.put(hash, selected);
        }
        return 0;
    }

    @Implementation
    protected int stopDownload(String hash) {
        synchronized (ShadowTorrentAPI.class) {
            Job job = jobs.get(hash);
            if (job != null) {
                job.downloading = false;
                job.stopIfIdle();
            }
        }
        return 0;
    }

    @Implementation
    protected void pause(String source) {
        setPaused(source, true);
    }

    @Implementation
    protected void resume(String source) {
        setPaused(source, false);
    }

    @Implementation
    protected int startStream(String source, int fileIndex) {
        TorrentMeta meta = TorrentMeta.read(new File(source));
        if (meta == null) {
            return -1;
        }
        synchronized (ShadowTorrentAPI.class) {
            streamJob = jobFor(meta, source);
            streamJob.streamIndex = fileIndex;
            streamJob.streamReady = false;
            streamJob.requests++;
        }
        return 0;
    }

    @Implementation
    protected int chooseDownloadFileIndex(int fileIndex) {
        synchronized (ShadowTorrentAPI.class) {
            if (streamJob != null) {
                streamJob.streamIndex = fileIndex;
            }
        }
        return 0;
    }

    @Implementation
    protected int stopStream(String source, int fileIndex) {
        synchronized (ShadowTorrentAPI.class) {
            if (streamJob != null) {
                streamJob.streamIndex = -1;
                streamJob.stopIfIdle();
                streamJob = null;
            }
        }
        return 0;
    }

    private static void post(int what, int arg1, int arg2, String obj) {
        ReflectionHelpers.callStaticMethod(TorrentAPI.class, "postAcosEvent",
                ClassParameter.from(int.class, what), ClassParameter.from(int.class, arg1),
                ClassParameter.from(int.class, arg2), ClassParameter.from(String.class, obj));
    }

    private static File seedDir() {
        String dir = System.getProperty(SEED_DIR_PROPERTY);
        return dir == null ? null : new File(dir);
    }

    /** Found: the .torrent is written into the save-torrent path and its path posted (3, 9). */
    private static void resolveMagnet(String uri) {
        String hash = magnetHash(uri);
        File[] candidates = seedDir() == null ? null : seedDir().listFiles((dir, name) -> name.endsWith(".torrent"));
        if (hash != null && candidates != null) {
            for (File candidate : candidates) {
                TorrentMeta meta = TorrentMeta.read(candidate);
                if (meta != null && meta.hash.equals(hash)) {
                    File target = new File(saveTorrentPath, candidate.getName());
                    try {
                        target.getParentFile().mkdirs();
                        Files.copy(candidate.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        post(3, 9, 0, target.getAbsolutePath());
                        return;
                    } catch (IOException e) {
                        break;
                    }
                }
            }
        }
        post(1, 100, 0, "magnet");
    }

    /** The xt=urn:btih: value as lower-case hex (40 hex digits or 32 base32 letters). */
    private static String magnetHash(String uri) {
        int start = uri.indexOf("urn:btih:");
        if (start < 0) {
            return null;
        }
        String value = uri.substring(start + 9).split("&")[0];
        if (value.length() != 32) {
            return value.toLowerCase();
        }
        StringBuilder hex = new StringBuilder();
        long bits = 0;
        int count = 0;
        for (char c : value.toUpperCase().toCharArray()) {
            bits = (bits << 5) | "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
            count += 5;
            if (count >= 8) {
                count -= 8;
                hex.append(String.format("%02x", (bits >> count) & 0xff));
            }
        }
        return hex.toString();
    }

    private static void setPaused(String source, boolean paused) {
        synchronized (ShadowTorrentAPI.class) {
            for (Job job : jobs.values()) {
                if (job.meta.hash.equals(source) || job.torrentPath.equals(source)) {
                    job.paused = paused;
                }
            }
            ShadowTorrentAPI.class.notifyAll();
        }
    }

    /** Call with the class lock held. */
    private static Job jobFor(TorrentMeta meta, String torrentPath) {
        // The map is keyed by info-hash, so a download and a stream of one torrent share a single
        // Job and copying thread, and the torrentPath of the first start is kept.
        Job job = jobs.get(meta.hash);
        if (job == null) {
            job = new Job(meta, torrentPath);
            jobs.put(meta.hash, job);
            Thread thread = new Thread(job, "torrent-" + meta.hash);
            thread.setDaemon(true);
            thread.start();
        }
        return job;
    }

    private static void throttle(int bytes) throws InterruptedException {
        long wait;
        synchronized (IO_LOCK) {
            if (downloadLimit <= 0) {
                return;
            }
            long now = System.nanoTime();
            // Each chunk moves the next allowed send time on by bytes/limit seconds. At a limit of
            // 100000 B/s, copyChunk takes chunks of min(65536, 100000/10) = 10000 bytes, and each
            // one adds 100 ms, so about ten chunks go per second. Math.max keeps idle time from
            // being saved up and spent as a burst.
            nextSendTime = Math.max(now, nextSendTime) + bytes * 1_000_000_000L / downloadLimit;
            wait = nextSendTime - now;
        }
        Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
    }

    /** One torrent in the engine: its download (selected files) and, when streamed, one file first. */
    private static final class Job implements Runnable {
        final TorrentMeta meta;
        final String torrentPath;
        boolean downloading;
        int streamIndex = -1;
        boolean streamReady;
        boolean paused;
        boolean stopped;
        // counts start requests, so one arriving while the job finishes keeps it running
        int requests;
        long bytesSinceReport;
        long lastReport = System.currentTimeMillis();

        Job(TorrentMeta meta, String torrentPath) {
            this.meta = meta;
            this.torrentPath = torrentPath;
        }

        /** Call with the class lock held. */
        void stopIfIdle() {
            if (!downloading && streamIndex < 0) {
                stopped = true;
                jobs.remove(meta.hash);
                ShadowTorrentAPI.class.notifyAll();
            }
        }

        File seed(int i) {
            return seedDir() == null ? null : new File(seedDir(), meta.names.get(i));
        }

        File target(int i) {
            return new File(savePath, meta.names.get(i));
        }

        long have(int i) {
            return Math.min(target(i).length(), meta.sizes.get(i));
        }

        long seedBytes(int i) {
            File seed = seed(i);
            return seed == null ? 0 : Math.min(seed.length(), meta.sizes.get(i));
        }

        boolean selected(int i) {
            Set<Integer> selected = selections.get(meta.hash);
            return selected == null || selected.contains(i);
        }

        @Override
        public void run() {
            try {
                // an engine takes a moment to reach its peers; the file selection arrives meanwhile
                Thread.sleep(200);
                for (;;) {
                    int next = -1;
                    boolean downloadDone;
                    boolean streamDone;
                    boolean finished;
                    int seen;
                    synchronized (ShadowTorrentAPI.class) {
                        while (paused && !stopped) {
                            ShadowTorrentAPI.class.wait();
                        }
                        if (stopped) {
                            return;
                        }
                        if (streamIndex >= 0 && have(streamIndex) < seedBytes(streamIndex)) {
                            next = streamIndex;
                        }
                        downloadDone = true;
                        for (int i = 0; i < meta.names.size(); i++) {
                            if (downloading && selected(i) && have(i) < meta.sizes.get(i)) {
                                downloadDone = false;
                                if (next < 0 && have(i) < seedBytes(i)) {
                                    next = i;
                                }
                            }
                        }
                        streamDone = streamIndex < 0 || have(streamIndex) >= meta.sizes.get(streamIndex);
                        finished = (!downloading || downloadDone) && streamDone;
                        seen = requests;
                    }
                    if (next >= 0) {
                        bytesSinceReport += copyChunk(next);
                    }
                    long now = System.currentTimeMillis();
                    if (finished || next < 0 || now - lastReport >= 500) {
                        report(now, downloadDone, streamDone);
                    }
                    if (finished) {
                        synchronized (ShadowTorrentAPI.class) {
                            if (seen == requests) {
                                downloading = false;
                                streamIndex = -1;
                                stopIfIdle();
                                return;
                            }
                        }
                        continue;
                    }
                    if (next < 0) {
                        // nothing to fetch until the seed folder holds more of the payload
                        Thread.sleep(1000);
                    }
                }
            } catch (InterruptedException | IOException e) {
                synchronized (ShadowTorrentAPI.class) {
                    stopped = true;
                    jobs.remove(meta.hash);
                }
                if (e instanceof IOException && downloading) {
                    // the save path cannot be written: the file error the download listener fails on
                    post(1, 100, 0, meta.hash);
                }
            }
        }

        private long copyChunk(int i) throws IOException, InterruptedException {
            int size = downloadLimit > 0 ? Math.max(1, Math.min(CHUNK, downloadLimit / 10)) : CHUNK;
            throttle(size);
            synchronized (IO_LOCK) {
                File target = target(i);
                target.getParentFile().mkdirs();
                long have = have(i);
                byte[] buffer = new byte[(int) Math.min(size, seedBytes(i) - have)];
                try (RandomAccessFile in = new RandomAccessFile(seed(i), "r");
                     RandomAccessFile out = new RandomAccessFile(target, "rw")) {
                    in.seek(have);
                    in.readFully(buffer);
                    out.seek(have);
                    out.write(buffer);
                }
                return buffer.length;
            }
        }

        private void report(long now, boolean downloadDone, boolean streamDone) {
            int speed = (int) (bytesSinceReport * 1000 / Math.max(1, now - lastReport));
            bytesSinceReport = 0;
            lastReport = now;
            synchronized (ShadowTorrentAPI.class) {
                if (stopped) {
                    return;
                }
                if (downloading) {
                    long total = 0;
                    long done = 0;
                    boolean anySeed = false;
                    boolean allSeeded = true;
                    StringBuilder files = new StringBuilder(meta.hash).append(':');
                    for (int i = 0; i < meta.names.size(); i++) {
                        if (selected(i)) {
                            long size = meta.sizes.get(i);
                            total += size;
                            done += have(i);
                            anySeed |= seedBytes(i) > 0;
                            allSeeded &= seedBytes(i) >= size;
                            files.append(i).append(',').append(size == 0 ? 1000 : have(i) * 1000 / size).append(';');
                        }
                    }
                    post(2, 2, downloadDone ? 0 : speed, meta.hash);
                    post(2, 3, allSeeded && anySeed ? 1 : 0, meta.hash);
                    post(2, 4, anySeed ? 1 : 0, meta.hash);
                    if (!downloadDone) {
                        // the engine's state while it downloads: no result yet
                        post(2, 13, 0, meta.hash);
                    }
                    // per-file progress before the total: a total of 100 ends the Java side's wait
                    post(2, 10, 0, files.toString());
                    post(2, 6, total == 0 ? 100 : (int) (done * 100 / total), meta.hash);
                    if (downloadDone) {
                        post(2, 8, 0, meta.hash);
                    }
                }
                if (streamIndex >= 0) {
                    long size = meta.sizes.get(streamIndex);
                    long have = have(streamIndex);
                    long buffer = Math.min(size, STREAM_BUFFER);
                    if (!streamReady) {
                        post(2, 5, buffer == 0 ? 100 : (int) (Math.min(have, buffer) * 100 / buffer), VIDEO_KEY);
                        if (have >= buffer) {
                            streamReady = true;
                            post(3, 7, 0, VIDEO_KEY);
                        }
                    }
                    post(2, 6, size == 0 ? 100 : (int) (have * 100 / size), VIDEO_KEY);
                    if (streamDone) {
                        post(2, 8, 0, VIDEO_KEY);
                    }
                }
            }
        }
    }
}
