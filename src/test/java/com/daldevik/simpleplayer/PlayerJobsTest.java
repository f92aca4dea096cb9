/*
 * Robolectric tests that drive PlayerActivityV2 as a user would. setUp writes a 1024-byte file
 * under the external Movies folder and builds a bare host activity. start hands a VideoModel to
 * PlaybackHelper.playVideo, takes the intent it fired, builds the player from it, and waits until
 * the holder's IVideoView is playing. Each test then clicks controls by id and reads back the
 * view's state, the window flags and the play-history and favorite tables. The table lookups open
 * a fresh table on every call, so each poll sees the current rows.
 */
package com.daldevik.simpleplayer;

import static com.lanveto.AppTestSupport.drag;
import static com.lanveto.AppTestSupport.idle;
import static com.lanveto.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.daldevik.player.playimpl.IVideoView;
import com.lanveto.config.PlaybackHelper;
import com.lanveto.databases.FavoriteTable;
import com.lanveto.databases.PlayHistoryTable;
import com.lanveto.player.model.FavoriteModel;
import com.lanveto.player.model.PlayHistoryModel;
import com.lanveto.player.model.VideoModel;
import com.lanveto.player.model.VideoType;
import com.lanveto.utorrent.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The player jobs from a tap on a video: PlaybackHelper starts PlayerActivityV2, which plays the
 * file or URL through SystemVideoView (the host's MediaPlayer renders every source as 10 minutes).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    /**
     * A plain activity, used as the launcher that PlaybackHelper starts the player from and as the
     * Context for the database tables.
     */
    private Activity home;
    private File video;

    @Before
    public void setUp() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        dir.mkdirs();
        video = new File(dir, "clip.mp4");
        // 1024 zero bytes give the file a non-empty body; the playback length comes from the host
        // MediaPlayer, not from these bytes.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void localVideoPlays() throws Exception {
        PlayerActivityV2 player = play();
        IVideoView view = videoView(player);
        assertTrue(view.isPlaying());
        // Ten minutes is 600000 ms, so the text of R.id.k4 is expected to read 10:00.
        assertEquals("10:00", ((TextView) player.findViewById(R.id.k4)).getText().toString());
    }

    @Test
    public void playPauseSeekAndResumePoint() throws Exception {
        ActivityController<PlayerActivityV2> first = start();
        PlayerActivityV2 player = first.get();
        IVideoView view = videoView(player);
        // Two clicks on R.id.k1 must stop playback and then restart it.
        player.findViewById(R.id.k1).performClick();
        assertFalse(view.isPlaying());
        player.findViewById(R.id.k1).performClick();
        assertTrue(view.isPlaying());

        // Drags R.id.k5 to the 120000 ms mark, and the three idle seconds let playback run on. The
        // position must therefore land in [120000, 130000), and the R.id.k2 text must fall in
        // 02:00 to 02:09.
        drag(player.findViewById(R.id.k5), 120000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int position = view.getCurrentPosition();
        assertTrue("at " + position, position >= 120000 && position < 130000);
        assertTrue(((TextView) player.findViewById(R.id.k2)).getText().toString().startsWith("02:0"));

        // leaving stores the position; the next play of the file starts there
        first.pause().stop().destroy();
        // The history row need not exist the moment destroy returns, so the test waits for a row
        // with the file's path.
        waitFor(() -> history() != null);
        int saved = history().getWatchTime();
        // The saved point can't be past the position read before leaving, and the drag guarantees
        // that it is at least 120000.
        assertTrue("saved " + saved, saved >= 120000 && saved <= position);
        // A second start of the same file must begin at or after that saved point.
        int resumed = videoView(start().get()).getCurrentPosition();
        assertTrue("resumed at " + resumed, resumed >= saved);
    }

    @Test
    public void subtitleBesideTheVideoShowsInTime() throws Exception {
        // Writes an .srt with the video's base name into the same folder. Its one cue runs from 2
        // s to 9 min, so the caption is still empty just after start.
        try (FileOutputStream out = new FileOutputStream(new File(video.getParentFile(), "clip.srt"))) {
            out.write("1\n00:00:02,000 --> 00:09:00,000\nHello from the side file\n\n".getBytes("UTF-8"));
        }
        PlayerActivityV2 player = play();
        TextView caption = player.findViewById(R.id.hs);
        assertEquals("", caption.getText().toString());
        // Each poll advances the main looper by half a second of playback until the caption fills.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return caption.getText().length() > 0;
        });
        assertEquals("Hello from the side file", caption.getText().toString().trim());
        int at = videoView(player).getCurrentPosition();
        // The caption appeared only after playback crossed the cue's 2000 ms start.
        assertTrue("at " + at, at >= 2000);
    }

    @Test
    public void lockOrientationAndFavoriteOfAWebVideo() throws Exception {
        // A local server that answers any path with a short video; it is stopped in the finally
        // block so its port is freed even when an assertion fails.
        HttpServer server = PlayerMoreJobsTest.webServer();
        try {
            ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reports a connected Wi-Fi network before the web video starts.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // The player starts in landscape, so the later rotation to portrait is a real change.
            RuntimeEnvironment.setQualifiers("+land");
            VideoModel model = new VideoModel(VideoType.PartnerWeb);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/web.mp4";
            model.setVideoName("web.mp4");
            model.setVideoPath(url);
            ActivityController<PlayerActivityV2> controller = start(model);
            PlayerActivityV2 player = controller.get();

            // lock: the bars go away and the gestures take single taps only, then come back
            View top = player.findViewById(R.id.hq);
            View bottom = player.findViewById(R.id.hr);
            // Two clicks on R.id.kn must hide both bars and then bring the top one back.
            player.findViewById(R.id.kn).performClick();
            assertEquals(View.GONE, top.getVisibility());
            assertEquals(View.GONE, bottom.getVisibility());
            player.findViewById(R.id.kn).performClick();
            assertEquals(View.VISIBLE, top.getVisibility());

            // orientation: to portrait and back by the full-screen button
            rotate(controller, "+port");
            // In portrait the window must not carry FLAG_FULLSCREEN; the bitwise and is zero only
            // when that bit is clear.
            assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
            player.findViewById(R.id.k3).performClick();
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
            rotate(controller, "+land");
            // The same player instance must still be playing after both rotations.
            assertTrue(videoView(player).isPlaying());

            // favorite: on, then off again
            View favorite = player.findViewById(R.id.i8);
            assertEquals(View.VISIBLE, favorite.getVisibility());
            favorite.performClick();
            // Each click toggles a FavoriteTable row whose video path is the URL; the waits cover
            // the write landing after the click.
            waitFor(() -> favorite(url) != null);
            favorite.performClick();
            waitFor(() -> favorite(url) == null);
        } finally {
            server.stop(0);
        }
    }

    // ---- helpers -----------------------------------------------------------------------------

    private void rotate(ActivityController<PlayerActivityV2> controller, String qualifiers) {
        // The qualifiers change the configuration Robolectric reports; configurationChange
        // delivers it to the activity, and idle runs the main-thread work that follows.
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idle();
    }

    /**
     * Scans every favorite in turn and returns null when no row has this path.
     */
    private FavoriteModel favorite(String path) {
        for (FavoriteModel m : new FavoriteTable(home).queryAll()) {
            if (path.equals(m.getVideoPath())) {
                return m;
            }
        }
        return null;
    }

    /**
     * Matches on the path of the file from setUp, so only that file's history counts.
     */
    private PlayHistoryModel history() {
        for (PlayHistoryModel m : new PlayHistoryTable(home).queryAll()) {
            if (video.getPath().equals(m.getVideoPath())) {
                return m;
            }
        }
        return null;
    }

    private PlayerActivityV2 play() throws Exception {
        return start().get();
    }

    private ActivityController<PlayerActivityV2> start() throws Exception {
        VideoModel model = new VideoModel(VideoType.LocalVideo);
        model.setVideoName(video.getName());
        model.setVideoPath(video.getPath());
        return start(model);
    }

    private ActivityController<PlayerActivityV2> start(VideoModel model) throws Exception {
        // playVideo only fires an intent, which Robolectric records instead of launching, so the
        // player is built by hand from the intent popped next.
        PlaybackHelper.playVideo(home, model);
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<PlayerActivityV2> controller =
                Robolectric.buildActivity(PlayerActivityV2.class, intent).setup();
        PlayerActivityV2 player = controller.get();
        // videoView is null until a child is in the holder, so null is checked before isPlaying.
        waitFor(() -> videoView(player) != null && videoView(player).isPlaying());
        return controller;
    }

    /**
     * Returns the first child of R.id.d9 when it is an IVideoView; an empty holder or any other
     * child gives null.
     */
    private static IVideoView videoView(Activity player) {
        ViewGroup holder = player.findViewById(R.id.d9);
        return holder.getChildCount() > 0 && holder.getChildAt(0) instanceof IVideoView
                ? (IVideoView) holder.getChildAt(0) : null;
    }
}
