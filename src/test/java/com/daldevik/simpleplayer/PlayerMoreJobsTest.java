/*
 * Robolectric tests that reach PlayerActivityV2 from the app's own screens and from
 * PlaybackHelper. Each test pops the intent the previous screen fired and builds the next activity
 * from it, through openTorrent or startPlayer. setUp reports a connected Wi-Fi network and points
 * the utorrent.seed.dir system property at a temporary folder, which the torrent tests fill with
 * the content of the torrent's file. tearDown clears the property and calls resetApp. Assertions
 * read the video view's private path field by reflection and find popups through the latest popup
 * window the shadow application recorded.
 */
package com.daldevik.simpleplayer;

import static com.lanveto.AppTestSupport.idle;
import static com.lanveto.AppTestSupport.resetApp;
import static com.lanveto.AppTestSupport.waitFor;
import static com.lanveto.download.TorrentEngineTest.multiInfo;
import static com.lanveto.download.TorrentEngineTest.payload;
import static com.lanveto.download.TorrentEngineTest.write;
import static com.lanveto.download.TorrentEngineTest.writeTorrent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevik.player.PlayResult;
import com.daldevik.player.playimpl.CardboardVideoView;
import com.daldevik.player.playimpl.FFmpegVideoView;
import com.daldevik.player.playimpl.IVideoView;
import com.daldevik.player.playimpl.SystemVideoView;
import com.lanveto.config.PlaybackHelper;
import com.lanveto.download.DownloadManager2;
import com.lanveto.download.controller.VideoDownloadController;
import com.lanveto.download.item.TaskState;
import com.lanveto.download.task.DownloadTask;
import com.lanveto.host.StubServer;
import com.lanveto.download.task.TorrentInfo;
import com.lanveto.player.model.VideoModel;
import com.lanveto.player.model.VideoType;
import com.lanveto.player.widget.SimpleFragmentActivity;
import com.lanveto.util.PreferenceStore;
import com.lanveto.utorrent.R;
import com.lanveto.utorrent.TorrentActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * More player jobs from the app's own screens: a torrent streamed while it downloads, a finished
 * download, the decoder and VR layout menu, a playlist, share and the network watch.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerMoreJobsTest {
    /**
     * TemporaryFolder gives each test fresh folders for the torrent file and its seed content, and
     * deletes them after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context app;
    /**
     * The folder named by utorrent.seed.dir, which holds the content written for the torrent's
     * files.
     */
    private File seeds;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        seeds = tmp.newFolder("seeds");
        // Set before any torrent is opened, and cleared in tearDown so it cannot carry over into
        // later test classes.
        System.setProperty("utorrent.seed.dir", seeds.getPath());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("utorrent.seed.dir");
        // Drops the state this test left in app-wide singletons.
        resetApp();
    }

    @Test
    public void torrentStreamPlaysOnceReadyAndStopsOnLeaving() throws Exception {
        // A multi-file torrent, plus 300000 bytes of content for its video, Show/sub/episode.mp4.
        writeTorrent(tmp.getRoot(), "show.torrent", multiInfo());
        write(new File(seeds, "Show/sub/episode.mp4"), payload(300000));
        SimpleFragmentActivity parse = openTorrent(new File(tmp.getRoot(), "show.torrent"));

        // the play button: the one video of the torrent is streamed
        parse.findViewById(R.id.fe).performClick();
        // startPlayer asserts that the next intent fired from the parse screen targets
        // PlayerActivityV2.
        ActivityController<PlayerActivityV2> controller = startPlayer(parse);
        PlayerActivityV2 player = controller.get();
        waitFor(() -> videoView(player) != null && videoView(player).isPlaying());
        // The info hash read from the .torrent file is part of the stream path that the view's
        // private path field must hold.
        String hash = TorrentInfo.parse(new File(tmp.getRoot(), "show.torrent").getPath()).hash;
        assertEquals("btstream://bt_url-" + hash + "-1.mp4", ReflectionHelpers.getField(videoView(player), "path"));
        // Streaming also writes the file into the download directory, under the torrent's own
        // folder layout.
        assertTrue(new File(downloads(), "Show/sub/episode.mp4").isFile());

        // leaving the player leaves no video playing behind
        controller.pause().stop().destroy();
        idle();
        // Either the view has left the holder or it has stopped; both count as nothing playing.
        assertTrue(videoView(player) == null || !videoView(player).isPlaying());
    }

    @Test
    public void finishedDownloadPlaysItsFile() throws Exception {
        writeTorrent(tmp.getRoot(), "show.torrent", multiInfo());
        write(new File(seeds, "Show/sub/episode.mp4"), payload(300000));
        SimpleFragmentActivity parse = openTorrent(new File(tmp.getRoot(), "show.torrent"));
        parse.findViewById(R.id.fd).performClick();
        // The intent fired from the parse screen is delivered to the existing TorrentActivity as a
        // new intent, and restart and resume bring that activity back to the foreground.
        mainController.newIntent(shadowOf(parse).getNextStartedActivity()).restart().resume();
        TorrentActivity main = mainController.get();
        NavigationView nav = main.findViewById(R.id.navigation_view);
        // The drawer action and an idle are repeated on every poll, since one selection may come
        // before the page or its row exists.
        waitFor(() -> {
            nav.getMenu().performIdentifierAction(R.id.lz, 0);
            idle();
            ListView finished = pageList(main, "tag_finished_page");
            return finished != null && finished.isShown() && finished.getAdapter().getCount() == 1;
        });

        ListView finished = pageList(main, "tag_finished_page");
        // Builds row 0's view straight from the adapter and clicks its R.id.ey child, so the list
        // need not be laid out.
        finished.getAdapter().getView(0, null, finished).findViewById(R.id.ey).performClick();
        PlayerActivityV2 player = startPlayer(main).get();
        waitFor(() -> videoView(player) != null && videoView(player).isPlaying());
        // Both sides go through File, so separator and duplicate-slash differences in the stored
        // path don't break the comparison.
        assertEquals(new File(downloads(), "Show/sub/episode.mp4").getPath(),
                new File((String) ReflectionHelpers.getField(videoView(player), "path")).getPath());
    }

    @Test
    public void decoderAndVrLayoutFromThePlayerMenus() throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Declares a gyroscope and an accelerometer before the player starts; landscape is set as
        // well.
        pm.setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        pm.setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        RuntimeEnvironment.setQualifiers("+land");
        File video = localVideo("clip.mp4");
        VideoModel model = new VideoModel(VideoType.LocalVideo);
        model.setVideoName(video.getName());
        model.setVideoPath(video.getPath());
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PlaybackHelper.playVideo(home, model);
        PlayerActivityV2 player = startPlayer(home).get();
        waitFor(() -> videoView(player) != null && videoView(player).isPlaying());
        // The negated check rules out an FFmpegVideoView even where one would pass the first
        // check.
        assertTrue(videoView(player) instanceof SystemVideoView && !(videoView(player) instanceof FFmpegVideoView));

        // the decoder label opens the decoder list; the soft decoder replays the file with it
        player.findViewById(R.id.kv).performClick();
        pickFromPopup(app.getString(R.string.dn));
        // Picking R.string.dn must put a playing FFmpegVideoView in the holder, and R.id.kv must
        // then read that string.
        waitFor(() -> videoView(player) instanceof FFmpegVideoView && videoView(player).isPlaying());
        assertEquals(app.getString(R.string.dn), ((TextView) player.findViewById(R.id.kv)).getText().toString());

        // the menu's VR tab offers the layouts; top-bottom plays the file in VR with that layout
        player.findViewById(R.id.kt).performClick();
        // Reads the content of the last popup window the shadow application recorded, then clicks
        // R.id.kb and R.id.kg inside it.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.kb).performClick();
        menu.findViewById(R.id.kg).performClick();
        waitFor(() -> videoView(player) instanceof CardboardVideoView && videoView(player).isPlaying());
        assertEquals(LayoutMode.TopBottom, ((CardboardVideoView) videoView(player)).getVrRenderType());
    }

    @Test
    public void playlistNextAndPrevious() throws Exception {
        List<VideoModel> list = new ArrayList<>();
        for (String name : new String[]{"one.mp4", "two.mp4"}) {
            VideoModel model = new VideoModel(VideoType.LocalVideo);
            model.setVideoName(name);
            model.setVideoPath(localVideo(name).getPath());
            list.add(model);
        }
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the list at index 0, so one.mp4 plays first.
        PlaybackHelper.playVideoList(home, list, 0);
        PlayerActivityV2 player = startPlayer(home).get();
        waitFor(() -> playing(player, "one.mp4"));
        View previous = player.findViewById(R.id.k9);
        View next = player.findViewById(R.id.k8);
        // At the first item only next is enabled; after the step to the last item only previous
        // is.
        assertTrue(next.isEnabled() && !previous.isEnabled());

        next.performClick();
        waitFor(() -> playing(player, "two.mp4"));
        assertTrue(previous.isEnabled() && !next.isEnabled());
        previous.performClick();
        waitFor(() -> playing(player, "one.mp4"));
    }

    @Test
    public void shareFromThePlayerMenuOffersTheFile() throws Exception {
        File video = localVideo("clip.mp4");
        VideoModel model = new VideoModel(VideoType.LocalVideo);
        model.setVideoName(video.getName());
        model.setVideoPath(video.getPath());
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PlaybackHelper.playVideo(home, model);
        PlayerActivityV2 player = startPlayer(home).get();
        waitFor(() -> videoView(player) != null && videoView(player).isPlaying());

        player.findViewById(R.id.kt).performClick();
        // Clicks R.id.kc inside the menu popup that R.id.kt opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.kc).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void losingTheNetworkPausesAWebVideoUntilWifiReturns() throws Exception {
        HttpServer server = webServer();
        try {
            VideoModel model = new VideoModel(VideoType.PartnerWeb);
            model.setVideoName("web.mp4");
            model.setVideoPath("http://127.0.0.1:" + server.getAddress().getPort() + "/web.mp4");
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            PlaybackHelper.playVideo(home, model);
            PlayerActivityV2 player = startPlayer(home).get();
            waitFor(() -> videoView(player) != null && videoView(player).isPlaying());

            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Clearing the active network and sending CONNECTIVITY_ACTION makes any registered
            // receiver see no connection; idle runs it on the main thread.
            shadowOf(cm).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
            assertTrue(!videoView(player).isPlaying());
            TextView tip = player.findViewById(R.id.i2);
            assertTrue(tip.isShown());
            // While paused, the R.id.i2 tip must be shown with the text of R.string.da.
            assertEquals(app.getString(R.string.da), tip.getText().toString());

            // Once Wi-Fi is back, the wait covers playback restarting and the tip hiding.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor(() -> videoView(player).isPlaying() && !tip.isShown());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void chosenResolutionPlaysAndItsLabelFollows() throws Exception {
        HttpServer server = webServer();
        try {
            RuntimeEnvironment.setQualifiers("+land");
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Two rates keyed by label. The model's path is the 720P URL, so that rate plays first
            // and R.id.kv names it.
            HashMap<String, String> rates = new HashMap<>();
            rates.put("480P", base + "/480.mp4");
            rates.put("720P", base + "/720.mp4");
            VideoModel model = new VideoModel(VideoType.PartnerWeb);
            model.setVideoName("web");
            model.setVideoPath(base + "/720.mp4");
            model.setCodeRateMap(rates);
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            PlaybackHelper.playVideo(home, model);
            PlayerActivityV2 player = startPlayer(home).get();
            waitFor(() -> playing(player, "720.mp4"));
            TextView label = player.findViewById(R.id.kv);
            assertEquals("720P", label.getText().toString());

            label.performClick();
            pickFromPopup("480P");
            waitFor(() -> playing(player, "480.mp4"));
            assertEquals("480P", label.getText().toString());
            label.performClick();
            // Reopening the chooser after the switch reads the rows again from the newest popup.
            ListView chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ga);
            for (int i = 0; i < chooser.getAdapter().getCount(); i++) {
                // the row of what plays is the marked one, which cannot be picked again
                assertEquals(!"480P".equals(chooser.getAdapter().getItem(i)), chooser.getAdapter().isEnabled(i));
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloadButtonAddsThePlayingWebVideoToTheDownloads() throws Exception {
        // StubServer is started before playback; the downloaded bytes are later compared with its
        // DATA_DIR copy of the file.
        StubServer.start();
        RuntimeEnvironment.setQualifiers("+land");
        File served = new File(StubServer.DATA_DIR, "files/big-buck-bunny.mp4");
        VideoModel model = new VideoModel(VideoType.PartnerWeb);
        model.setVideoName("big-buck-bunny");
        model.setVideoPath("http://api.torrentapp.example/files/big-buck-bunny.mp4");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PlaybackHelper.playVideo(home, model);
        PlayerActivityV2 player = startPlayer(home).get();
        waitFor(() -> videoView(player) != null && videoView(player).isPlaying());

        View download = player.findViewById(R.id.kq);
        // a tap on the picture shows the controls, the download button among them
        View screen = player.findViewById(R.id.hp);
        tap(screen);
        assertTrue(download.isShown() && download.isEnabled());
        download.performClick();
        VideoDownloadController downloads = DownloadManager2.getInstance().getDownloadController();
        // Polls the download list, reloaded on every check, until its first task is FINISHED.
        waitFor(() -> !downloads.loadDownloadList().isEmpty() && downloads.loadDownloadList().get(0).state == TaskState.FINISHED);
        DownloadTask task = downloads.loadDownloadList().get(0);
        // A download from the player is expected to record downloadWay 1 and the model's name as
        // fileName.
        assertEquals(1, task.downloadWay);
        assertEquals("big-buck-bunny", task.fileName);
        assertTrue(Arrays.equals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(task.getFullPath()).toPath())));

        // played again, the video has its download: the button is off
        PlaybackHelper.playVideo(home, model);
        // Replaying the same model opens a second player from the same home activity.
        PlayerActivityV2 again = startPlayer(home).get();
        waitFor(() -> videoView(again) != null && videoView(again).isPlaying());
        tap(again.findViewById(R.id.hp));
        assertTrue(again.findViewById(R.id.kq).isShown());
        assertFalse(again.findViewById(R.id.kq).isEnabled());

        // a YouTube video whose play result is that URL has the same download: it is not offered
        VideoModel youTube = new VideoModel(VideoType.YouTubeVideo);
        youTube.setVideoPath("bbb-video-id");
        // PlayData is built by hand: a YouTubeVideo model whose PlayResult URI is the URL just
        // downloaded, for which getDownloadPermission must return 2.
        PlayData data = new PlayData();
        data.setCurrentVideo(youTube);
        PlayResult result = new PlayResult();
        result.setUriStr(model.getVideoPath());
        data.setPlayResult(result);
        assertEquals(2, PlaybackHelper.getDownloadPermission(data));
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** A tap on the picture, which shows or hides the controls. */
    private static void tap(View screen) {
        // A down and an up at the same point 50 ms apart make a short tap; the 500 ms idle runs
        // the work the tap posted.
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A local web server answering every path with a short video. */
    static HttpServer webServer() throws Exception {
        // Port 0 lets the system pick a free port, which callers read back through getAddress;
        // backlog 0 takes the default. Callers must stop the server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            // Declares exactly 1024 bytes, matching the body written below, so the response has a
            // fixed length.
            exchange.sendResponseHeaders(200, 1024);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[1024]);
            }
        });
        server.start();
        return server;
    }

    /**
     * True only when a view is playing and its private path field ends with /name; the slash keeps
     * one.mp4 from matching a path that merely ends in it, such as xone.mp4.
     */
    private static boolean playing(Activity player, String name) {
        IVideoView view = videoView(player);
        return view != null && view.isPlaying()
                && ((String) ReflectionHelpers.getField(view, "path")).endsWith("/" + name);
    }

    private static File localVideo(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        dir.mkdirs();
        File video = new File(dir, name);
        write(video, payload(1024));
        return video;
    }

    /** Taps the row showing text in the list of the popup window shown last. */
    private static void pickFromPopup(String text) {
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ga);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are compared as strings with equals, so text must match a row exactly.
            if (text.equals(list.getAdapter().getItem(i))) {
                // The row view comes from the adapter, and the position also serves as the id
                // passed to the click listener.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Fails the test with the missing label rather than clicking nothing.
        throw new AssertionError("no row " + text);
    }

    /**
     * Set by openTorrent and reused by finishedDownloadPlaysItsFile to feed the next intent back
     * into the same TorrentActivity.
     */
    private ActivityController<TorrentActivity> mainController;

    private SimpleFragmentActivity openTorrent(File torrent) throws Exception {
        // The ACTION_VIEW intent opens the torrent file in TorrentActivity, which then fires the
        // intent for the SimpleFragmentActivity built below.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(torrent));
        view.setClassName(app, TorrentActivity.class.getName());
        // welcome_show is turned off before TorrentActivity is built.
        PreferenceStore.getInstance().setBoolean("welcome_show", false);
        mainController = Robolectric.buildActivity(TorrentActivity.class, view).setup();
        idle();
        Intent next = shadowOf(mainController.get()).getNextStartedActivity();
        SimpleFragmentActivity parse = Robolectric.buildActivity(SimpleFragmentActivity.class, next).setup().get();
        ListView files = parse.findViewById(R.id.ga);
        // The R.id.ga list of the parse screen has no adapter at first; callers need it set before
        // they click anything.
        waitFor(() -> files.getAdapter() != null);
        return parse;
    }

    private static ActivityController<PlayerActivityV2> startPlayer(Activity from) {
        Intent play = shadowOf(from).getNextStartedActivity();
        // Fails fast if the screen fired anything other than the player intent. setup takes the
        // player through create, start and resume but does not wait for playback.
        assertEquals(PlayerActivityV2.class.getName(), play.getComponent().getClassName());
        return Robolectric.buildActivity(PlayerActivityV2.class, play).setup();
    }

    private static File downloads() {
        // Reads the setting_download_directory preference; with no value set, new File(null)
        // throws NullPointerException.
        return new File(PreferenceStore.getInstance().getString("setting_download_directory", null));
    }

    /** The list of the drawer page shown under tag. */
    private static ListView pageList(TorrentActivity main, String tag) {
        android.support.v4.app.Fragment page = main.getSupportFragmentManager().findFragmentByTag(tag);
        // Null until the fragment with that tag exists and has a view; the list inside it is
        // R.id.gd.
        return page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.gd);
    }

    private static IVideoView videoView(Activity player) {
        // The same lookup as in PlayerJobsTest: the first child of R.id.d9 when it is an
        // IVideoView, otherwise null.
        ViewGroup holder = player.findViewById(R.id.d9);
        return holder.getChildCount() > 0 && holder.getChildAt(0) instanceof IVideoView
                ? (IVideoView) holder.getChildAt(0) : null;
    }

    /** Each test is a new process: the singletons outlive one test's application. */
    @BeforeClass
    public static void forgetEarlierApps() throws Exception {
        resetApp();
    }
}
