/*
 * Drives the player's subtitle menu end to end under Robolectric. Each test plays a placeholder
 * video through PlaybackHelper from a bare host activity. It then opens the menu by tapping the
 * top bar button and checks the caption view against cue times in subtitle text that the test
 * writes or serves itself. setUp creates the video and the host that play() launches from. play()
 * builds PlayerActivityV2 from the intent the host tried to start, and waits until its video view
 * is playing. The tests move the main looper forward themselves inside their wait conditions, so
 * posted player and subtitle work runs between checks.
 */
package com.lanveto.subs;

import static com.lanveto.AppTestSupport.drag;
import static com.lanveto.AppTestSupport.idle;
import static com.lanveto.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldevik.player.playimpl.IVideoView;
import com.daldevik.simpleplayer.PlayerActivityV2;
import com.lanveto.config.AppInitializer;
import com.lanveto.config.PlaybackHelper;
import com.lanveto.databases.LanguageTable;
import com.lanveto.player.model.FileItemModel;
import com.lanveto.player.model.LanguageModel;
import com.lanveto.player.model.VideoModel;
import com.lanveto.player.model.VideoType;
import com.lanveto.util.PreferenceStore;
import com.lanveto.utorrent.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;

/**
 * The subtitle jobs of the player: its subtitle menu (the top bar's subtitle button) loads a
 * file from the file browser or a URL, shifts the captions, closes them, and opens the language
 * choice of the online search.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitleJobsTest {
    /**
     * The bare activity handed to PlaybackHelper; the player intent it would start is read back
     * from its shadow.
     */
    private Activity home;
    /**
     * The placeholder video in external storage's Movies folder; the browser test also builds its
     * subs folder beside it.
     */
    private File video;

    @Before
    public void setUp() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        dir.mkdirs();
        video = new File(dir, "clip.mp4");
        // Writing 1024 bytes makes clip.mp4 exist as a non-empty file that play() can point the
        // player at.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        // setup() takes the activity through create, start and resume, so it can start other
        // activities.
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void fileFromTheBrowserShowsInTime() throws Exception {
        // The subtitle sits in a subs folder next to the video, so the browser has to be walked
        // into that folder before the file can be chosen.
        File subs = new File(video.getParentFile(), "subs");
        subs.mkdirs();
        // One ASS dialogue cue from 1 s to 3 s; the test checks the caption inside this window,
        // after it, and again after a seek back.
        write(new File(subs, "other.ass"), "[Script Info]\nScriptType: v4.00+\n\n[Events]\n"
                + "Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
                + "Dialogue: 0,0:00:01.00,0:00:03.00,Default,,0,0,0,,Hello from the browser\n");
        PlayerActivityV2 player = play(new VideoModel(VideoType.LocalVideo));
        TextView caption = player.findViewById(R.id.hs);

        menu(player).findViewById(R.id.kj).performClick();
        // Idling first lets the dialog fragment's transaction run, so the lookup by tag finds it.
        idle();
        DialogFragment browser = (DialogFragment) player.getFragmentManager().findFragmentByTag("Dialog_browser_sdcard");
        ListView files = browser.getDialog().findViewById(R.id.e3);
        // The browser lists a single entry at first; clicking it changes the list so that row 0 is
        // other.ass, and the second click picks that file.
        assertEquals(1, files.getAdapter().getCount());
        files.performItemClick(null, 0, 0);
        idle();
        assertEquals("other.ass", ((FileItemModel) files.getAdapter().getItem(0)).getName());
        files.performItemClick(null, 0, 0);

        // Each check advances the main looper 500 ms so playback and caption work can run; the
        // wait ends as soon as the caption holds any text.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return caption.getText().length() > 0;
        });
        assertEquals("Hello from the browser", caption.getText().toString().trim());
        // The cue starts at 1.00 s, so the caption must not show before the position reaches 1000
        // ms.
        assertTrue(videoView(player).getCurrentPosition() >= 1000);

        // past its end the caption goes; a seek back into it shows it again
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return caption.getText().length() == 0;
        });
        drag(player.findViewById(R.id.k5), 1500);
        // One second of looper time lets the seek take effect and the caption refresh before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("Hello from the browser", caption.getText().toString().trim());
    }

    @Test
    public void urlFromTheMenuShowsAndOffsetAndCloseWork() throws Exception {
        // Port 0 has the system pick a free port, read back below to build the subtitle URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Two WebVTT cues, 0–3 s and 3 s–9 min, so once playback passes 3 s the second line
            // stays up for the rest of the test.
            byte[] body = ("WEBVTT\n\n00:00.000 --> 00:03.000\nFirst line\n\n"
                    + "00:03.000 --> 09:00.000\nSecond line\n").getBytes("UTF-8");
            // The declared length is the body's exact byte count, so the response is sent with a
            // fixed length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            VideoModel model = new VideoModel(VideoType.LocalVideo);
            HashMap<String, String> subtitles = new HashMap<>();
            // The path /clip.vtt is arbitrary, since the context at / answers every path with the
            // same body.
            subtitles.put("English", "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.vtt");
            model.setSubtitlesMap(subtitles);
            PlayerActivityV2 player = play(model);
            TextView caption = player.findViewById(R.id.hs);

            // the menu lists the video's subtitles below its header row
            ListView list = menu(player).findViewById(R.id.ga);
            list.performItemClick(null, 1, 0);
            // Waiting for "Second" means playback has passed the 3 s mark before the offset is
            // applied.
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return caption.getText().toString().contains("Second");
            });

            // a negative offset back past the 3 s mark: the earlier caption shows again
            int at = videoView(player).getCurrentPosition();
            View offset = menu(player).findViewById(R.id.kl);
            assertTrue(offset.isEnabled());
            offset.performClick();
            View minus = popup().getContentView().findViewById(R.id.j8);
            // The loop count assumes each press shifts the captions by 100 ms. For example, at
            // 3400 ms it presses 19 times, which is 1900 ms back, bringing the caption clock near
            // 1500 ms. That leaves room for the 1200 ms idle below before the 3 s boundary.
            for (int i = 0; i < (at - 1500) / 100; i++) {
                minus.performClick();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
            assertEquals("First line", caption.getText().toString().trim());
            popup().getContentView().findViewById(R.id.j7).performClick();

            // close: the captions go away and stay away
            View close = menu(player).findViewById(R.id.ki);
            assertTrue(close.isEnabled());
            close.performClick();
            // The second cue runs to 9 minutes, so an empty caption after two seconds cannot be a
            // gap between cues.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("", caption.getText().toString());
        } finally {
            // stop(0) shuts the server down at once, and the finally block makes this happen even
            // when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void languageChoiceListsRecentFirstAndIsStored() throws Exception {
        AppInitializer.init();
        // The language table is filled after init, so the test waits for more than ten rows before
        // reading it.
        waitFor(() -> new LanguageTable(home).queryAll().size() > 10);
        PlayerActivityV2 player = play(new VideoModel(VideoType.LocalVideo));

        menu(player).findViewById(R.id.kk).performClick();
        View dialog = languageDialog(player).getView();
        dialog.findViewById(R.id.iw).performClick();
        ListView languages = dialog.findViewById(R.id.j0);
        // The list's adapter is set some time after the click, so the test waits for it before
        // scanning.
        waitFor(() -> languages.getAdapter() != null);
        int german = -1;
        // The scan keeps the last row named German; if there is none, german stays -1 and the next
        // assertion fails.
        for (int i = 0; i < languages.getAdapter().getCount(); i++) {
            if ("German".equals(((LanguageModel) languages.getAdapter().getItem(i)).getLanguageName())) {
                german = i;
            }
        }
        // German must not already be first, or the later check that use moves it to the top would
        // prove nothing.
        assertTrue(german > 0);
        languages.performItemClick(null, german, 0);
        // The item click alone stores the code ger under lastSelectLanguage, before OK is pressed.
        assertEquals("ger", PreferenceStore.getInstance().getString("lastSelectLanguage", null));
        assertTrue(((TextView) dialog.findViewById(R.id.iw)).getText().toString().endsWith("German"));

        // OK starts the search (its spinner shows) and records the use: German comes first next time
        dialog.findViewById(R.id.dy).performClick();
        idle();
        assertNotNull(player.getSupportFragmentManager().findFragmentByTag("Dialog_search_subtitles_online_loading"));
        // The recorded use shows as German becoming the table's first row; the wait allows for it
        // being written after the click.
        waitFor(() -> "German".equals(new LanguageTable(home).queryAll().get(0).getLanguageName()));
        menu(player).findViewById(R.id.kk).performClick();
        View again = languageDialog(player).getView();
        ListView reopened = again.findViewById(R.id.j0);
        waitFor(() -> reopened.getAdapter() != null);
        assertEquals("German", ((LanguageModel) reopened.getAdapter().getItem(0)).getLanguageName());
        assertTrue(((TextView) again.findViewById(R.id.iw)).getText().toString().endsWith("German"));
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static void write(File file, String text) throws Exception {
        // Writes the text as UTF-8, replacing any existing content.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private static Fragment languageDialog(PlayerActivityV2 player) {
        // Idles first, so the commit started by the button click has run before the lookup; it
        // returns null if no fragment carries the tag.
        idle();
        return player.getSupportFragmentManager().findFragmentByTag("Dialog_search_subtitles_online");
    }

    /** Taps the top bar's subtitle button and returns the menu it opens. */
    private static View menu(PlayerActivityV2 player) {
        player.findViewById(R.id.ku).performClick();
        // Each call taps the button again, so callers get a freshly opened menu rather than a
        // stale one.
        return popup().getContentView();
    }

    private static PopupWindow popup() {
        // The application shadow records the last popup window shown, which is the menu right
        // after menu() or the offset popup right after its button is clicked.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private PlayerActivityV2 play(VideoModel model) throws Exception {
        // Name and path always point at the setUp file, whatever video type the caller chose.
        model.setVideoName(video.getName());
        model.setVideoPath(video.getPath());
        PlaybackHelper.playVideo(home, model);
        // getNextStartedActivity consumes the intent the host tried to start; the player activity
        // is then built from it, since Robolectric does not launch it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        PlayerActivityV2 player = Robolectric.buildActivity(PlayerActivityV2.class, intent).setup().get();
        // Returns only once a video view exists and reports playing, so every test starts from
        // running playback.
        waitFor(() -> videoView(player) != null && videoView(player).isPlaying());
        return player;
    }

    private static IVideoView videoView(Activity player) {
        ViewGroup holder = player.findViewById(R.id.d9);
        // Yields null until the holder's first child is an IVideoView, which lets play() poll
        // before the player has attached it.
        return holder.getChildCount() > 0 && holder.getChildAt(0) instanceof IVideoView
                ? (IVideoView) holder.getChildAt(0) : null;
    }
}
