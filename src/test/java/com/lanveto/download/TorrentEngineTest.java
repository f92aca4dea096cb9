/*
 * Runs the torrent layer against fixtures built in this file. writeTorrent bencodes an info
 * dictionary into a .torrent file and returns its info-hash, and each test compares that hash with
 * what TorrentInfo.parse, HttpTool.downloadTorrent or BtDownloadManager reports. The listener
 * records every engine callback in the parallel lists events and objects, and last picks the
 * newest notify with a given code. setUp points the utorrent.seed.dir property at a fresh seeds
 * folder, so files written there are the content the engine finds, and tearDown puts the
 * property's earlier value back.
 */
package com.lanveto.download;

import android.app.Application;
import android.os.Environment;

import com.daldevik.helper.HttpTool;
import com.lanveto.download.dialog.BtDownloadManager;
import com.lanveto.download.task.FileType;
import com.lanveto.download.task.TorrentInfo;
import com.lanveto.torrent.AcosEventListener;
import com.lanveto.torrent.TorrentAPI;
import com.lanveto.util.AppGlobals;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

import static com.lanveto.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The torrent engine as the Java side sees it: TorrentInfo.parse of real .torrent files, downloads and
 * magnet links through BtDownloadManager, with the host's seed folder as the swarm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TorrentEngineTest {
    /**
     * Each test gets a new root folder, so seeds, saves and written torrents never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File seeds;
    /**
     * Holds the property's previous value as System.setProperty returns it, or null when it was
     * unset, so tearDown can restore it exactly.
     */
    private String seedProperty;
    private File saves;
    /**
     * Each entry is {kind, arg1, arg2}, with kind 1 for an error callback and 2 for a notify;
     * objects keeps that callback's obj at the same index.
     */
    private final List<int[]> events = new ArrayList<>();
    private final List<Object> objects = new ArrayList<>();
    /**
     * Both callbacks append to events and objects in the same order, which keeps the two lists
     * index-aligned.
     */
    private final AcosEventListener listener = new AcosEventListener() {
        @Override
        public void onEventError(TorrentAPI api, int arg1, int arg2, Object obj) {
            events.add(new int[]{1, arg1, arg2});
            objects.add(obj);
        }

        @Override
        public void onEventNotify(TorrentAPI api, int arg1, int arg2, Object obj) {
            events.add(new int[]{2, arg1, arg2});
            objects.add(obj);
        }
    };

    @Before
    public void setUp() throws Exception {
        seeds = tmp.newFolder("seeds");
        saves = tmp.newFolder("saves");
        seedProperty = System.setProperty("utorrent.seed.dir", seeds.getPath());
        AppGlobals.setAppContext(RuntimeEnvironment.getApplication());
        // Marks external storage as mounted before any engine code checks its state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The save path is set on the shared singleton, so every test writes under its own saves
        // folder.
        TorrentAPI.getInstance().SetSavePath(saves.getPath());
    }

    @After
    public void tearDown() {
        // A null saved value means the property did not exist, so it is cleared rather than set.
        if (seedProperty == null) {
            System.clearProperty("utorrent.seed.dir");
        } else {
            System.setProperty("utorrent.seed.dir", seedProperty);
        }
    }

    @Test
    public void parsesSingleFileTorrent() throws Exception {
        Map<String, Object> info = info("movie.mkv");
        // A top-level length with no files list makes this the single-file form of the info
        // dictionary.
        info.put("length", 1234L);
        String hash = writeTorrent(tmp.getRoot(), "single.torrent", info);

        TorrentInfo parsed = TorrentInfo.parse(new File(tmp.getRoot(), "single.torrent").getPath());

        assertEquals(hash, parsed.hash);
        // The parsed name is "single", taken from the .torrent file name, not "movie.mkv" from the
        // info name.
        assertEquals("single", parsed.name);
        assertEquals(1, parsed.files.size());
        assertEquals("movie.mkv", parsed.files.get(0).path);
        assertEquals(1234L, parsed.files.get(0).fileSize);
        assertEquals(FileType.VideoType, parsed.files.get(0).fileType);
        assertEquals("single", parsed.getRootName());
    }

    @Test
    public void parsesMultiFileTorrentVideoFirst() throws Exception {
        // multiInfo lists readme.txt first (index 0) and episode.mp4 second (index 1).
        String hash = writeTorrent(tmp.getRoot(), "multi.torrent", multiInfo());

        TorrentInfo parsed = TorrentInfo.parse(new File(tmp.getRoot(), "multi.torrent").getPath());

        assertEquals(hash, parsed.hash);
        // The video is listed first even though it comes second in the torrent, while index keeps
        // its original position 1; paths are prefixed with the root name Show.
        assertEquals("Show/sub/episode.mp4", parsed.files.get(0).path);
        assertEquals(1, parsed.files.get(0).index);
        assertEquals("Show/readme.txt", parsed.files.get(1).path);
        assertEquals(0, parsed.files.get(1).index);
        // totalSize is the sum of both lengths: 300000 + 10 = 300010.
        assertEquals(300000L + 10L, parsed.totalSize);
        assertEquals("Show", parsed.getRootName());
    }

    @Test
    public void fileThatIsNotATorrentParsesToNull() throws Exception {
        File file = tmp.newFile("notes.torrent");
        // "hello" is not bencode, and parse must return null for it instead of throwing.
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));

        assertNull(TorrentInfo.parse(file.getPath()));
    }

    @Test
    public void torrentFromAUrlIsUnzippedAndNamedAsItsHeaderSays() throws Exception {
        String hash = writeTorrent(tmp.getRoot(), "multi.torrent", multiInfo());
        byte[] torrent = Files.readAllBytes(new File(tmp.getRoot(), "multi.torrent").toPath());
        // Port 0 lets the OS pick a free port; with backlog 1 and the loopback address, only this
        // test's single request is served.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread answer = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    // gzip when asked for it, as many servers do; the name comes without quotes
                    boolean gzip = false;
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                    // Reads request headers up to the blank line; gzip is set if any
                    // Accept-Encoding header mentions gzip.
                    for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                        gzip |= line.toLowerCase().startsWith("accept-encoding:") && line.contains("gzip");
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    // Closing the GZIPOutputStream writes the gzip trailer before body.size() is
                    // read for Content-Length.
                    try (OutputStream out = gzip ? new GZIPOutputStream(body) : body) {
                        out.write(torrent);
                    }
                    OutputStream out = socket.getOutputStream();
                    // Content-Length is the size of the possibly compressed body, and the filename
                    // is unquoted, so the client has to handle both.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Disposition: attachment; filename=show.torrent\r\n"
                            + (gzip ? "Content-Encoding: gzip\r\n" : "") + "Content-Length: " + body.size()
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(body.toByteArray());
                } catch (Exception ignored) {
                }
            });
            answer.start();
            // The URL path ends in "get", so the saved name show.torrent can only come from the
            // Content-Disposition header.
            String saved = HttpTool.downloadTorrent("http://127.0.0.1:" + server.getLocalPort() + "/get?id=7", saves.getPath() + "/");
            assertEquals(new File(saves, "show.torrent").getPath(), saved);
            // A matching hash shows that the saved bytes were decompressed back to the original
            // torrent.
            assertEquals(hash, TorrentInfo.parse(saved).hash);
        }
    }

    @Test
    public void downloadCopiesSelectedFilesFromSeedFolderTo100() throws Exception {
        String hash = writeTorrent(tmp.getRoot(), "multi.torrent", multiInfo());
        byte[] episode = payload(300000);
        // Seed files are laid out under the same Show/ paths the torrent lists.
        write(new File(seeds, "Show/sub/episode.mp4"), episode);
        write(new File(seeds, "Show/readme.txt"), payload(10));

        // The selection "1" names only the episode's index, so readme.txt must not be written.
        BtDownloadManager.getInstance().startTaskDownload(new File(tmp.getRoot(), "multi.torrent").getPath(),
                saves.getPath(), listener, "1", hash);
        waitFor(() -> last(8) != null);
        // Detaches the listener before the assertions read the lists.
        BtDownloadManager.getInstance().removeListener(hash);

        assertEquals(100, last(6)[2]);
        assertEquals(1, last(3)[2]);
        // indexOf works here because last returns the very array stored in events, and arrays
        // compare by identity.
        assertEquals(hash + ":1,1000;", objects.get(events.indexOf(last(10))));
        assertArrayEquals(episode, Files.readAllBytes(new File(saves, "Show/sub/episode.mp4").toPath()));
        assertFalse(new File(saves, "Show/readme.txt").exists());
    }

    @Test
    public void downloadWithoutSeedsStaysAt0() throws Exception {
        String hash = writeTorrent(tmp.getRoot(), "multi.torrent", multiInfo());

        // No seed files exist; both file indices "0;1" are selected.
        BtDownloadManager.getInstance().startTaskDownload(new File(tmp.getRoot(), "multi.torrent").getPath(),
                saves.getPath(), listener, "0;1", hash);
        waitFor(() -> last(10) != null);
        // The task is stopped explicitly because it never reaches the code-8 notify that the
        // copying test waits for.
        BtDownloadManager.getInstance().stopDownload(hash);
        BtDownloadManager.getInstance().removeListener(hash);

        assertEquals(0, last(6)[2]);
        assertEquals(0, last(3)[2]);
        assertEquals(0, last(4)[2]);
        assertNull(last(8));
        // Without seeds no output folder is created at all.
        assertFalse(new File(saves, "Show").exists());
    }

    @Test
    public void magnetResolvesToTorrentInSeedFolder() throws Exception {
        // The torrent is placed in the seeds folder itself, which is where the magnet lookup
        // searches.
        String hash = writeTorrent(seeds, "multi.torrent", multiInfo());

        // The hash is upper-cased, so the match must not depend on hex case.
        BtDownloadManager.getInstance().startMagnetDownload("magnet:?xt=urn:btih:" + hash.toUpperCase() + "&dn=Show", listener);
        waitFor(() -> !events.isEmpty());
        BtDownloadManager.getInstance().removeListener("magnet");

        assertEquals(9, events.get(0)[1]);
        String path = (String) objects.get(0);
        // The first event's object is the path of a copy of the torrent under TorrentPlayer/BT,
        // and it parses to the same hash.
        assertTrue(path.endsWith("/TorrentPlayer/BT/multi.torrent"));
        assertEquals(hash, TorrentInfo.parse(path).hash);
    }

    @Test
    public void magnetNotInSeedFolderFails() throws Exception {
        writeTorrent(seeds, "multi.torrent", multiInfo());

        // 40 hex characters have the length of an info-hash but match no torrent in the seeds
        // folder.
        BtDownloadManager.getInstance().startMagnetDownload("magnet:?xt=urn:btih:" + "ab".repeat(20), listener);
        waitFor(() -> !events.isEmpty());
        BtDownloadManager.getInstance().removeListener("magnet");

        // The first event is an error (kind 1), and its object is the listener key "magnet".
        assertEquals(1, events.get(0)[0]);
        assertEquals("magnet", objects.get(0));
    }

    /**
     * Scans from the newest event backwards and considers only notifies (kind 2); returns null
     * when no notify has that code.
     */
    private int[] last(int arg1) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i)[0] == 2 && events.get(i)[1] == arg1) {
                return events.get(i);
            }
        }
        return null;
    }

    private static Map<String, Object> info(String name) {
        // A TreeMap iterates keys in sorted order, which bencoded dictionaries need, and this
        // keeps the bytes and therefore the hash stable.
        Map<String, Object> info = new TreeMap<>();
        info.put("name", name);
        info.put("piece length", 16384L);
        info.put("pieces", "");
        return info;
    }

    public static Map<String, Object> multiInfo() {
        Map<String, Object> readme = new TreeMap<>();
        readme.put("length", 10L);
        readme.put("path", Arrays.asList("readme.txt"));
        Map<String, Object> episode = new TreeMap<>();
        episode.put("length", 300000L);
        episode.put("path", Arrays.asList("sub", "episode.mp4"));
        Map<String, Object> info = info("Show");
        info.put("files", Arrays.asList(readme, episode));
        return info;
    }

    /** Writes a .torrent holding info and returns its info-hash (hex SHA-1 of the bencoded info). */
    public static String writeTorrent(File dir, String name, Map<String, Object> info) throws Exception {
        // The announce host is in the reserved .invalid domain, so it cannot resolve.
        Map<String, Object> torrent = new TreeMap<>();
        torrent.put("announce", "http://tracker.invalid/announce");
        torrent.put("info", info);
        write(new File(dir, name), bencode(torrent));
        StringBuilder hex = new StringBuilder();
        // The info map is bencoded a second time; bencode is deterministic over TreeMaps, so these
        // bytes equal the info embedded in the file.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(bencode(info))) {
            // Two lowercase hex digits per byte, giving a 40-character hash for the 20-byte SHA-1.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @SuppressWarnings("unchecked")
    private static byte[] bencode(Object value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (value instanceof Long) {
            out.writeBytes(("i" + value + "e").getBytes(StandardCharsets.US_ASCII));
        } else if (value instanceof String) {
            byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
            out.writeBytes((bytes.length + ":").getBytes(StandardCharsets.US_ASCII));
            out.writeBytes(bytes);
        } else if (value instanceof List) {
            out.write('l');
            for (Object item : (List<Object>) value) {
                out.writeBytes(bencode(item));
            }
            out.write('e');
        } else {
            out.write('d');
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                out.writeBytes(bencode(entry.getKey()));
                out.writeBytes(bencode(entry.getValue()));
            }
            out.write('e');
        }
        return out.toByteArray();
    }

    public static byte[] payload(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // The byte is i*31 truncated to 8 bits, e.g. i=9 gives 279, stored as 23, so a shifted
            // or misplaced copy differs from the original.
            bytes[i] = (byte) (i * 31);
        }
        return bytes;
    }

    public static void write(File file, byte[] bytes) throws Exception {
        // Parent folders are created first; the result of mkdirs is not checked.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }
}
