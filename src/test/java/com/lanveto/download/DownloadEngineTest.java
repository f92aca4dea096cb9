/*
 * Each test adds VideoObjects whose download paths point at an in-process HTTP server, then polls
 * the controller until a task reaches a given state, and checks the written files, the stored rows
 * and the messages posted to a handler that stands in for a page. Two static values shared with
 * the server's threads, the gate latch and the request counter, let a test hold every response
 * open and count the connections the engine opened; this is how the queue limit and pausing are
 * observed. setUp wires the network, storage, a current activity and the handler. tearDown
 * releases the gate, pauses all tasks and clears the singletons, so transfers still running cannot
 * reach the next test.
 */
package com.lanveto.download;

import static com.lanveto.AppTestSupport.idle;
import static com.lanveto.AppTestSupport.resetApp;
import static com.lanveto.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.lanveto.download.controller.VideoDownloadController;
import com.lanveto.download.item.TaskState;
import com.lanveto.download.dialog.StorageManager;
import com.lanveto.download.storage.SelectionStoreHolder;
import com.lanveto.download.task.ActiveTimeComparator;
import com.lanveto.download.task.DownloadTask;
import com.lanveto.download.task.FileType;
import com.lanveto.download.task.NameComparator;
import com.lanveto.download.task.SizeComparator;
import com.lanveto.download.task.TorrentFile;
import com.lanveto.download.task.TorrentFileComparator;
import com.lanveto.download.task.TorrentInfo;
import com.lanveto.download.task.VideoObject;
import com.lanveto.host.Device;
import com.lanveto.sniffer.TorrentPlayer;
import com.lanveto.util.PreferenceStore;
import com.lanveto.utorrent.R;
import com.lanveto.utorrent.UTorrentApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The download jobs through the app's own classes: VideoDownloadController (as the pages reach it
 * through DownloadManager2), the bound DownloadCenterService, its engine, the queue, the HTTP
 * runner and download.db. A local HTTP server on 127.0.0.1 serves the files.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    /**
     * Every served file is SIZE bytes long: 300 × 1024 = 307200.
     */
    private static final int SIZE = 300 * 1024;
    private static HttpServer server;
    /**
     * Filled once in startServer; every file the engine writes is compared byte for byte against
     * it.
     */
    private static final byte[] CONTENT = new byte[SIZE];
    /** While not null, every request waits on it before answering. */
    private static final AtomicReference<CountDownLatch> gate = new AtomicReference<>();
    /**
     * Counts every request the server receives, including those still held at the gate; setUp sets
     * it back to 0.
     */
    private static final AtomicInteger requests = new AtomicInteger();

    private UTorrentApplication app;
    private Activity activity;
    private VideoDownloadController controller;
    /**
     * hasPageMessage iterates the list inside synchronized(pageMessages), the lock the
     * synchronized wrapper itself uses, so iteration and adds do not interleave.
     */
    private final List<Message> pageMessages = Collections.synchronizedList(new ArrayList<Message>());

    @BeforeClass
    public static void startServer() throws Exception {
        for (int i = 0; i < SIZE; i++) {
            // Each byte is i*31 cut to eight bits; for example i = 9 gives 279, stored as 23. A
            // copy that is shifted or cut short therefore differs from CONTENT.
            CONTENT[i] = (byte) (i * 31);
        }
        // Port 0 lets the system choose a free port; video() reads it back from
        // server.getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            CountDownLatch g = gate.get();
            if (g != null) {
                try {
                    // The wait lasts at most 20 seconds, so a latch that is never counted down
                    // only delays the answer; an interrupt also lets the request through.
                    g.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            // paths under /whole are answered as by a server that ignores ranges
            boolean whole = exchange.getRequestURI().getPath().startsWith("/whole");
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            if (range != null && range.startsWith("bytes=") && !whole) {
                // Only the start of the range is parsed; the end is ignored and the body always
                // runs to the last byte. For "bytes=1000-", from is 1000 and 306200 bytes follow.
                from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            }
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            if (!whole) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (SIZE - 1) + "/" + SIZE);
            }
            // Ranged paths answer 206 with the remaining length; under /whole, from stays 0 and
            // the full 307200 bytes follow with status 200 and no Content-Range.
            exchange.sendResponseHeaders(whole ? 200 : 206, SIZE - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // Write errors are swallowed, so a client that closes the connection mid-body does
                // not surface as a server error.
                out.write(CONTENT, from, SIZE - from);
            } catch (Exception ignored) {
            }
        });
        // A cached pool gives each request its own thread, so requests held at the gate do not
        // block those behind them, and the request count reflects every connection the engine
        // opened.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    @BeforeClass
    public static void forgetEarlierApps() throws Exception {
        // Runs once, before any setUp, so singletons left by other test classes in the same JVM
        // are cleared before the application is first used here.
        resetApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() throws Exception {
        app = (UTorrentApplication) RuntimeEnvironment.getApplication();
        // HostApplication did the device's part and the app bound its service: connect it.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        StorageManager.initStorage(app);
        // A fully set-up activity becomes the app's current activity, which tests that show a
        // dialog or pass an activity need; idle then runs what was posted before the controller is
        // read.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app.setCurrentActivity(activity);
        idle();
        // Read after idle, from the DownloadManager2 instance resetApp installed.
        controller = DownloadManager2.getInstance().getDownloadController();
        controller.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A Message is recycled once dispatch returns, so a copy is kept for
                // hasPageMessage instead of the original.
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                pageMessages.add(copy);
            }
        });
        // Both values are static and reach the server's threads, so every test starts with the
        // gate open and the count at 0.
        gate.set(null);
        requests.set(0);
    }

    @After
    public void tearDown() throws Exception {
        // The gate is released first, so held requests finish at once instead of waiting out their
        // 20 seconds after pauseAll.
        CountDownLatch g = gate.getAndSet(null);
        if (g != null) {
            g.countDown();
        }
        // controller is still null if setUp failed before assigning it.
        if (controller != null) {
            controller.pauseAll();
        }
        idle();
        resetApp();
    }

    // ---- jobs ----------------------------------------------------------------------------

    @Test
    public void httpTaskRunsToTheEndAndIsStoredAndFinished() throws Exception {
        // Keys are written id_id because video() sets albumId and tvId to the same id.
        List<DownloadTask> added = add(video("a1"));
        assertEquals(1, added.size());
        DownloadTask task = waitForState("a1_a1", TaskState.FINISHED);

        File file = new File(task.getFullPath());
        assertTrue(file.getPath(), file.isFile());
        assertTrue(Arrays.equals(CONTENT, Files.readAllBytes(file.toPath())));
        // progress and state changes reached the page's handler
        assertTrue(hasPageMessage(5));
        // finished list, and the stored row
        assertEquals(1, controller.getFinishedTasks().size());
        assertEquals(0, controller.getUnfinishedTasks().size());
        // The stored row may trail the in-memory state, so it is polled rather than read once.
        waitFor(() -> storedState("a1_a1") == TaskState.FINISHED);

        // a server that ignores ranges answers 200 with the whole file, which is taken as it is
        add(video("whole1"));
        // whole1's path starts with /whole, so the server ignores the range and answers 200 with
        // the full body.
        DownloadTask whole = waitForState("whole1_whole1", TaskState.FINISHED);
        assertTrue(Arrays.equals(CONTENT, Files.readAllBytes(new File(whole.getFullPath()).toPath())));
    }

    @Test
    public void torrentTaskRunsToTheEndFromTheSeedFolder() throws Exception {
        File seeds = Files.createTempDirectory("seeds").toFile();
        // System.setProperty returns the previous value, which the finally block restores, or
        // clears the property if there was none.
        String seedProperty = System.setProperty("utorrent.seed.dir", seeds.getPath());
        try {
            // Only episode.mp4 is written into the seed folder, under the relative path the
            // torrent gives it.
            String hash = TorrentEngineTest.writeTorrent(seeds, "show.torrent", TorrentEngineTest.multiInfo());
            byte[] episode = TorrentEngineTest.payload(300000);
            TorrentEngineTest.write(new File(seeds, "Show/sub/episode.mp4"), episode);
            TorrentInfo torrent = TorrentInfo.parse(new File(seeds, "show.torrent").getPath());

            final CountDownLatch added = new CountDownLatch(1);
            // Only the torrent's first file is selected; the callback counts down the latch once
            // the tasks are added.
            assertTrue(new TorrentPlayer().addTorrentTasks(activity, torrent,
                    Collections.singletonList(torrent.files.get(0)), "test", tasks -> added.countDown()));
            waitFor(() -> added.getCount() == 0);
            // The task key here is the info hash written twice, hash_hash.
            waitForState(hash + "_" + hash, TaskState.FINISHED);

            // The files land under the folder kept in the setting_download_directory preference,
            // with the torrent's relative paths; a file that was not selected must be absent.
            String saveRoot = PreferenceStore.getInstance().getString("setting_download_directory", null);
            assertTrue(Arrays.equals(episode, Files.readAllBytes(new File(saveRoot, "Show/sub/episode.mp4").toPath())));
            assertFalse(new File(saveRoot, "Show/readme.txt").exists());
        } finally {
            if (seedProperty == null) {
                System.clearProperty("utorrent.seed.dir");
            } else {
                System.setProperty("utorrent.seed.dir", seedProperty);
            }
        }
    }

    @Test
    public void queueRunsTwoAtATime() throws Exception {
        // With the gate closed, each started task holds one request open, so a count of exactly 2
        // means two tasks started.
        gate.set(new CountDownLatch(1));
        add(video("q1"), video("q2"));
        waitFor(() -> requests.get() == 2);
        // added while both slots are taken: it waits in the queue and starts when a slot frees
        add(video("q3"));
        // The sleep and idle give q3 time to start if the limit were not kept; the count staying
        // at 2 shows it is still queued.
        Thread.sleep(300);
        idle();
        assertEquals(2, requests.get());
        assertFalse(controller.isQueueAvailable());
        int running = 0;
        for (DownloadTask t : controller.getUnfinishedTasks()) {
            if (t.state == TaskState.DOWNLOADING) {
                running++;
            }
        }
        assertEquals(2, running);
        // Opening the gate lets the two held requests finish, freeing the slots q3 is waiting for.
        gate.getAndSet(null).countDown();
        for (String key : new String[]{"q1_q1", "q2_q2", "q3_q3"}) {
            waitForState(key, TaskState.FINISHED);
        }
        assertEquals(3, controller.getFinishedTasks().size());
    }

    @Test
    public void pauseAndResumeOneTask() throws Exception {
        gate.set(new CountDownLatch(1));
        add(video("p1"));
        // The request is held at the gate, so the task is still DOWNLOADING when it is paused.
        waitForState("p1_p1", TaskState.DOWNLOADING);
        controller.pauseTask(controller.findTask("p1_p1"));
        waitForState("p1_p1", TaskState.PAUSING);
        gate.getAndSet(null).countDown();
        // The gate is already open, so the resumed task's requests are answered at once.
        controller.startTask(controller.findTask("p1_p1"));
        waitForState("p1_p1", TaskState.FINISHED);
    }

    @Test
    public void pauseAllThenStartAll() throws Exception {
        gate.set(new CountDownLatch(1));
        add(video("s1"), video("s2"), video("s3"));
        // Only two of the three tasks have requests open; pauseAll must move the queued third to
        // PAUSING as well.
        waitFor(() -> requests.get() == 2);
        controller.pauseAll();
        for (String key : new String[]{"s1_s1", "s2_s2", "s3_s3"}) {
            waitForState(key, TaskState.PAUSING);
        }
        gate.getAndSet(null).countDown();
        // With the gate open, all three restarted tasks run to FINISHED, two at a time.
        controller.startAllDownloadTasks();
        for (String key : new String[]{"s1_s1", "s2_s2", "s3_s3"}) {
            waitForState(key, TaskState.FINISHED);
        }
    }

    @Test
    public void deleteWithAndWithoutFiles() throws Exception {
        add(video("d1"), video("d2"));
        File f1 = new File(waitForState("d1_d1", TaskState.FINISHED).getFullPath());
        File f2 = new File(waitForState("d2_d2", TaskState.FINISHED).getFullPath());
        assertTrue(f1.isFile() && f2.isFile());

        // delete waits for the callback and then idles, so the file and list checks after it see
        // the deletion complete.
        delete(controller.findTask("d1_d1"), true);
        delete(controller.findTask("d2_d2"), false);

        assertFalse(f1.exists());
        assertTrue(f2.exists());
        assertEquals(0, controller.getFinishedTasks().size());
        // The stored rows are removed later than the in-memory list, so they are polled.
        waitFor(() -> storedState("d1_d1") == null && storedState("d2_d2") == null);
    }

    @Test
    public void tasksAreReloadedFromTheDatabaseAfterRestart() throws Exception {
        add(video("r1"));
        waitForState("r1_r1", TaskState.FINISHED);
        waitFor(() -> storedState("r1_r1") == TaskState.FINISHED);

        // A new process: new singletons, new service, same download.db.
        resetApp();
        connectService();
        waitFor(() -> controller.findTask("r1_r1") != null);
        assertEquals(TaskState.FINISHED, controller.findTask("r1_r1").state);
        assertEquals(1, controller.getFinishedTasks().size());
    }

    @Test
    public void wifiOnlyAsksBeforeDownloadingOnMobile() throws Exception {
        PreferenceStore.getInstance().setBoolean("setting_only_download_in_wifi", true);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // Under the wifi-only preference on a mobile network, adding creates the task but sends no
        // request, and the task stays DEFAULT.
        add(video("w1"));
        idle();
        Thread.sleep(300);
        idle();
        assertEquals(0, requests.get());
        assertEquals(TaskState.DEFAULT, controller.findTask("w1_w1").state);
        // the confirmation: "Continue" starts it
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        View left = dialog.findViewById(R.id.dy);
        // The dialog's button is clicked as a user would; the task then runs to FINISHED.
        left.performClick();
        waitForState("w1_w1", TaskState.FINISHED);
    }

    @Test
    public void fullDiskHoldsTasksBack() throws Exception {
        // 1 MiB is 1048576 bytes, more than the 307200-byte file, yet the task is still held back
        // and sends no request, so the limit checked is not the file's size alone.
        setFreeSpace(1024L * 1024);
        add(video("f1"));
        waitFor(() -> hasPageMessage(11));
        assertEquals(0, requests.get());
        assertTrue(controller.findTask("f1_f1").state != TaskState.DOWNLOADING);
    }

    @Test
    public void updateApkIsHandedToTheSystemDownloadManager() throws Exception {
        // The shadowed system DownloadManager only records the request, so the URL is never
        // fetched; the request id is stored as a string under ployUpdateIdKey.
        new UpdateChecker().startDownload(app, app.getPackageName(), 7, "http://127.0.0.1:1/update.apk", "0123");

        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = Long.parseLong(PreferenceStore.getInstance().getString(PreferenceStore.ployUpdateIdKey, "-1"));
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("http://127.0.0.1:1/update.apk", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());

        // an apk already there opens the installer if its MD5 (here one that begins with 0) holds,
        // and is fetched again if not
        File apks = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "apks/" + app.getPackageName());
        String md5 = "0d8e47663be2c2a8bd080e68e0c8f045";
        apks.mkdirs();
        // Saved apks are named version&md5.apk. Version 8's bytes pass the MD5 check, so the
        // installer opens and no request is added; version 9's bytes don't, so a second request is
        // enqueued.
        Files.write(new File(apks, "8&" + md5 + ".apk").toPath(), "apk 12".getBytes());
        new UpdateChecker().startDownload(app, app.getPackageName(), 8, "http://127.0.0.1:1/update.apk", md5);
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        assertEquals(1, shadowOf(dm).getRequestCount());
        Files.write(new File(apks, "9&" + md5 + ".apk").toPath(), "apk 1".getBytes());
        new UpdateChecker().startDownload(app, app.getPackageName(), 9, "http://127.0.0.1:1/update.apk", md5);
        assertEquals(2, shadowOf(dm).getRequestCount());
    }

    // ---- rules the jobs rest on ------------------------------------------------------------

    @Test
    public void addingADuplicateKeyKeepsOneTask() throws Exception {
        gate.set(new CountDownLatch(1));
        add(video("k1"));
        // The same video added twice gives the same key; the gate keeps the first task from
        // finishing meanwhile.
        add(video("k1"));
        // the engine tells the controller once the tasks are stored
        waitFor(() -> !controller.loadDownloadList().isEmpty());
        idle();
        // The idle after the list fills lets a second insert land, if any, before the list is
        // counted.
        assertEquals(1, controller.loadDownloadList().size());
    }

    @Test
    public void sortOrdersHoldForEqualKeysFarApartTimesAndEmptyNames() {
        DownloadTask a = new DownloadTask("a", "a");
        DownloadTask b = new DownloadTask("b", "b");
        a.totalSize = b.totalSize = 1000;
        a.lastActiveTime = b.lastActiveTime = 5000;
        // Equal sizes and equal active times compare as 0, in both comparators.
        assertEquals(0, new SizeComparator().compare(a, b));
        assertEquals(0, new ActiveTimeComparator().compare(a, b));
        // Thirty days is 2,592,000,000 ms, more than Integer.MAX_VALUE (2,147,483,647), so the
        // ordering by create time must hold for a difference beyond int range.
        b.createTime = a.createTime + 30L * 24 * 3600 * 1000;
        assertTrue(a.compareTo(b) < 0 && b.compareTo(a) > 0);
        a.fileName = "";
        b.fileName = "clip";
        // An empty file name sorts before a non-empty one.
        assertTrue(new NameComparator().compare(a, b) < 0);

        TorrentFile first = new TorrentFile();
        first.path = "Show/a.mp4";
        first.fileType = FileType.VideoType;
        TorrentFile second = new TorrentFile();
        second.path = "Show/b.mp4";
        second.fileType = FileType.VideoType;
        // The two paths differ only in a versus b and share a file type, so the order must come
        // from the path, and reverse when the arguments swap.
        assertTrue(new TorrentFileComparator().compare(first, second) < 0);
        assertTrue(new TorrentFileComparator().compare(second, first) > 0);
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static VideoObject video(String id) {
        VideoObject v = new VideoObject();
        v.albumId = id;
        v.tvId = id;
        v.title = v.detailsTitle = "clip-" + id;
        v.downloadWay = 1;
        // The path is the local server's port plus /id, so ids beginning with "whole" get the
        // whole-file answers.
        v.downloadPath = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + id;
        return v;
    }

    private List<DownloadTask> add(VideoObject... videos) throws Exception {
        final AtomicReference<List<DownloadTask>> result = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        // The tasks arrive through a callback; waitFor idles the looper until the latch opens, and
        // the list passed to the callback is returned.
        controller.addDownloadTasksAsync(app, Arrays.asList(videos), tasks -> {
            result.set(tasks);
            done.countDown();
        });
        waitFor(() -> done.getCount() == 0);
        return result.get();
    }

    private void delete(DownloadTask task, boolean withFiles) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        controller.deleteTasks(Collections.singletonList(task), done::countDown, withFiles);
        waitFor(() -> done.getCount() == 0);
        idle();
    }

    /**
     * Polls until the task exists and is in the state; the task is read again after the wait
     * returns.
     */
    private DownloadTask waitForState(String key, TaskState state) throws Exception {
        try {
            waitFor(() -> {
                DownloadTask t = controller.findTask(key);
                return t != null && t.state == state;
            });
        } catch (AssertionError e) {
            // On timeout, the error is rethrown listing every task's key, state and name with the
            // request count, so a failure shows where the queue stood.
            StringBuilder states = new StringBuilder(key + " not " + state + ":");
            for (DownloadTask t : controller.loadDownloadList()) {
                states.append(' ').append(t.getKey()).append('=').append(t.state).append('/').append(t.displayName);
            }
            throw new AssertionError(states.toString() + " requests=" + requests.get());
        }
        return controller.findTask(key);
    }

    /**
     * Reads the stored rows through SelectionStoreHolder.recordOperator; null means no stored row
     * has this key.
     */
    private TaskState storedState(String key) {
        for (DownloadTask t : SelectionStoreHolder.recordOperator.getDownloadTasks()) {
            if (key.equals(t.getKey())) {
                return t.state;
            }
        }
        return null;
    }

    private boolean hasPageMessage(int what) {
        // Matches any message ever posted with that what value, not only the latest one.
        synchronized (pageMessages) {
            for (Message m : pageMessages) {
                if (m.what == what) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setFreeSpace(long bytes) {
        // Free space is given in whole blocks: bytes divided by ShadowStatFs.BLOCK_SIZE, rounded
        // down.
        Device.setFreeBlocks(app, (int) (bytes / ShadowStatFs.BLOCK_SIZE));
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with a connected, available one of the given type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A new process: the app's own start binds a new service, as the device binds it. */
    private void connectService() {
        // startWithServices runs the app's start, which initialises DownloadManager2, and binds
        // the service as the device would; the controller is read again because resetApp replaced
        // DownloadManager2.
        Device.startWithServices(app, () -> DownloadManager2.getInstance().init(app));
        idle();
        controller = DownloadManager2.getInstance().getDownloadController();
    }
}
