/*
 * Drives the app's server-backed screens under Robolectric against a stub server that is started
 * once for the class. Each test builds its activities from the intents that earlier screens
 * started, taps through the UI, and then uses waitFor to poll for the results of background work.
 * setUp fakes a connected Wi-Fi network before every test, and resetApp runs before the first test
 * and after each one, so every test starts from the same app state. The helpers reach Settings
 * through the drawer, find the update dialog an activity owns, and find the player's video view.
 */
package com.lanveto.utorrent;

import static com.lanveto.AppTestSupport.idle;
import static com.lanveto.AppTestSupport.resetApp;
import static com.lanveto.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevik.player.playimpl.IVideoView;
import com.daldevik.simpleplayer.PlayerActivityV2;
import com.lanveto.config.PlaybackHelper;
import com.lanveto.download2.ConfirmDialog;
import com.lanveto.host.StubServer;
import com.lanveto.player.model.VideoModel;
import com.lanveto.player.model.VideoType;
import com.lanveto.subs.search.SubtitleItem;
import com.lanveto.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The jobs that talk to the app's servers, all answered by the stub server (stubs/server-data): the feedback
 * form, the update check (About screen and the main screen's daily check) and the online subtitle search.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Read again in every setUp, because Robolectric builds a new application for each test.
     */
    private UTorrentApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server runs for the whole class, and resetApp after it gives the first test the same
        // starting state that tearDown leaves for the later ones.
        StubServer.start();
        resetApp();
    }

    @Before
    public void setUp() {
        app = (UTorrentApplication) RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any connectivity check the app makes now sees an active, connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Lets pending work run before the test body starts.
        idle();
    }

    @After
    public void tearDown() throws Exception {
        resetApp();
    }

    @Test
    public void feedbackFromSettingsReachesTheServer() throws Exception {
        // Opens Settings from the drawer and taps the row given; the helper fails if the row
        // starts any activity other than FeedbackActivity.
        Activity feedback = startFromSettings(R.id.gm, FeedbackActivity.class);
        // nanoTime makes the text unique, so the contains check on the server's file, which is
        // read whole, cannot match an entry left by an earlier run.
        String contents = "Feedback " + System.nanoTime();
        View submit = feedback.findViewById(R.id.dk);
        // The submit view is disabled before any text is entered.
        assertTrue(!submit.isEnabled());
        ((EditText) feedback.findViewById(R.id.dg)).setText(contents);
        ((EditText) feedback.findViewById(R.id.dh)).setText("user@mail.test");
        submit.performClick();

        TextView status = feedback.findViewById(R.id.dj);
        // Polls until the status text equals the expected string resource; only then must the
        // contents field have been emptied.
        waitFor(() -> feedback.getString(R.string.c9).equals(status.getText().toString()));
        assertEquals("", ((EditText) feedback.findViewById(R.id.dg)).getText().toString());
        // The stub server's record must hold the contact line followed by the contents line, each
        // ended by a newline.
        String received = new String(Files.readAllBytes(StubServer.FEEDBACK_FILE.toPath()), StandardCharsets.UTF_8);
        assertTrue(received.contains("contact: user@mail.test\ncontents: " + contents + "\n"));
    }

    @Test
    public void aboutMarksTheUpdateAndItsVersionRowShowsTheDialog() throws Exception {
        Activity about = startFromSettings(R.id.gn, AboutActivity.class);
        // Index 2 of getCompoundDrawables is the right-hand drawable (the order is left, top,
        // right, bottom); it stays null until the row is marked.
        TextView version = about.findViewById(R.id.db);
        // the check on opening marks the version row with the update icon
        waitFor(() -> version.getCompoundDrawables()[2] != null);

        // Tapping the marked row opens the dialog, and idle lets it show before updateDialog looks
        // for it.
        version.performClick();
        idle();
        assertUpdateDialog(about);
    }

    @Test
    public void mainScreenChecksForUpdatesOnceADay() throws Exception {
        TorrentActivity main = startMain();
        // The check starts on its own when the main screen opens; nothing is tapped before the
        // dialog appears.
        waitFor(() -> updateDialog(main) != null);
        assertUpdateDialog(main);
        // After the check, a last-check value must have been stored under lastCheckUpdateKey.
        assertNotNull(PreferenceStore.getInstance().getString(PreferenceStore.lastCheckUpdateKey, null));
    }

    @Test
    public void onlineSubtitleSearchDownloadsTheChosenResult() throws Exception {
        // The video is a 1024-byte file of zeros; the downloaded .srt is expected beside it in the
        // same Movies folder.
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        dir.mkdirs();
        File video = new File(dir, "Big Buck Bunny.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        VideoModel model = new VideoModel(VideoType.LocalVideo);
        model.setVideoName(video.getName());
        model.setVideoPath(video.getPath());
        // A bare Activity hosts the playVideo call, and the intent it starts is read from its
        // shadow to build PlayerActivityV2.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PlaybackHelper.playVideo(home, model);
        PlayerActivityV2 player = Robolectric.buildActivity(PlayerActivityV2.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // videoView returns null until the holder has its child, so the poll can begin before the
        // player has added its view.
        waitFor(() -> videoView(player) != null && videoView(player).isPlaying());

        // the subtitle menu's online search: the language dialog's OK searches by the video's name, in English
        player.findViewById(R.id.ku).performClick();
        // Robolectric keeps the latest popup window on the application's shadow; the entry is
        // clicked inside that popup's content view.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.kk).performClick();
        idle();
        // The language dialog is found by its fragment tag, and the click on its view starts the
        // search.
        DialogFragment language = (DialogFragment) player.getSupportFragmentManager()
                .findFragmentByTag("Dialog_search_subtitles_online");
        language.getView().findViewById(R.id.dy).performClick();

        // The result dialog appears only after the search returns, so the test polls for its tag;
        // the idle after it lets the list get filled.
        waitFor(() -> player.getSupportFragmentManager().findFragmentByTag("Dialog_search_subtitles_online_result") != null);
        DialogFragment results = (DialogFragment) player.getSupportFragmentManager()
                .findFragmentByTag("Dialog_search_subtitles_online_result");
        idle();
        ListView list = results.getView().findViewById(R.id.j0);
        // Exactly one result is expected, with its title and language taken from the stub's
        // answer.
        assertEquals(1, list.getAdapter().getCount());
        SubtitleItem item = (SubtitleItem) list.getAdapter().getItem(0);
        assertEquals("Big Buck Bunny", item.getTitle());
        assertEquals("English", item.getLanguage());

        // performItemClick with a null view still calls the list's item click listener for
        // position 0, and that call starts the download.
        list.performItemClick(null, 0, 0);
        TextView caption = player.findViewById(R.id.hs);
        // Each poll moves the main looper's clock on by 500 ms so that timed caption updates can
        // run; the loop ends once the caption shows any text.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return caption.getText().length() > 0;
        });
        // The caption is compared after trimming surrounding whitespace, and the .srt must be
        // saved next to the video under the video's base name.
        assertEquals("A bunny wakes up in the meadow", caption.getText().toString().trim());
        assertTrue(new File(dir, "Big Buck Bunny.srt").isFile());
    }

    // ---- helpers ----------------------------------------------------------------------------

    private TorrentActivity startMain() {
        // With welcome_show off, the launch intent keeps the main screen open instead of finishing
        // it into WelcomeActivity, as the first-run test in UtorrentJobsTest shows.
        PreferenceStore.getInstance().setBoolean("welcome_show", false);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        TorrentActivity main = Robolectric.buildActivity(TorrentActivity.class, launch).setup().get();
        idle();
        return main;
    }

    /** Opens the settings page from the drawer, taps its row and starts the activity it asks for. */
    private <T extends Activity> T startFromSettings(int row, Class<T> type) {
        TorrentActivity main = startMain();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.m5, 0);
        idle();
        main.getSupportFragmentManager().findFragmentByTag("tag_settings_page").getView().findViewById(row).performClick();
        // The row starts its activity through the main activity; the shadow records that intent,
        // which is checked and then used to build the real activity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Returns the first shown ConfirmDialog that is still showing and belongs to owner, or null. A
     * dialog's context may wrap the activity, so base contexts are unwrapped until owner or a
     * non-wrapper context is reached.
     */
    private static Dialog updateDialog(Activity owner) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && context != owner) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog instanceof ConfirmDialog && context == owner && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /** The update dialog shows the server's version name and update notes (stubs/server-data/upgrade.json). */
    private static void assertUpdateDialog(Activity owner) {
        // The message is passed to each assertion so that a failure prints the full text.
        Dialog dialog = updateDialog(owner);
        assertNotNull(dialog);
        String message = ((TextView) dialog.findViewById(R.id.ie)).getText().toString();
        assertTrue(message, message.startsWith("New version 2.0.0 is available"));
        assertTrue(message, message.endsWith("Faster downloads and subtitle search fixes."));
    }

    /**
     * Returns the holder's first child when it is an IVideoView, and null otherwise, including
     * when the holder is empty.
     */
    private static IVideoView videoView(Activity player) {
        ViewGroup holder = player.findViewById(R.id.d9);
        return holder.getChildCount() > 0 && holder.getChildAt(0) instanceof IVideoView
                ? (IVideoView) holder.getChildAt(0) : null;
    }
}
