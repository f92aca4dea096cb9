/*
 * Runs TorrentActivity flows end to end under Robolectric. They cover the first-run welcome pages,
 * drawer navigation with back-to-exit, and opening a torrent from a magnet link, a typed URI, the
 * file browser or a VIEW intent into the parse screen. One flow goes on to download the torrent to
 * completion. Torrents are written with TorrentEngineTest's helpers, and the utorrent.seed.dir
 * property points at a per-test seeds folder. Each flow reads the intent a screen started from its
 * Robolectric shadow, builds the next activity from that intent, and uses waitFor to poll for
 * background results.
 */
package com.lanveto.utorrent;

import static com.lanveto.AppTestSupport.idle;
import static com.lanveto.AppTestSupport.resetApp;
import static com.lanveto.AppTestSupport.waitFor;
import static com.lanveto.download.TorrentEngineTest.multiInfo;
import static com.lanveto.download.TorrentEngineTest.payload;
import static com.lanveto.download.TorrentEngineTest.write;
import static com.lanveto.download.TorrentEngineTest.writeTorrent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveto.player.model.FileItemModel;
import com.lanveto.player.widget.SimpleFragmentActivity;
import com.lanveto.util.PreferenceStore;
import com.daldevik.view.TipType;
import com.daldevik.view.Tips;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The main screen's jobs from the app's own start: the welcome pages, the drawer pages, opening a
 * torrent or magnet link and adding its files as downloads. The seed folder is the swarm.
 */
@RunWith(RobolectricTestRunner.class)
public class UtorrentJobsTest {
    /**
     * Gives each test a fresh root that is deleted afterwards; the seeds folder and the torrents
     * kept outside the swarm live under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private UTorrentApplication app;
    private File seeds;

    @Before
    public void setUp() throws Exception {
        app = (UTorrentApplication) RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        seeds = tmp.newFolder("seeds");
        // Set before any activity is built and cleared in tearDown, so the next test does not see
        // this folder.
        System.setProperty("utorrent.seed.dir", seeds.getPath());
        idle();
    }

    /** Each test is a new process: the singletons outlive one test's application. */
    @BeforeClass
    public static void forgetEarlierApps() throws Exception {
        resetApp();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("utorrent.seed.dir");
        resetApp();
    }

    @Test
    public void firstRunShowsWelcomeAndItsStartButtonOpensTheMainScreen() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // welcome_show is not turned off here, so on first launch the main activity finishes at
        // once and starts WelcomeActivity.
        Activity main = Robolectric.buildActivity(TorrentActivity.class, launch).setup().get();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        ViewPager pager = welcome.findViewById(R.id.lt);
        // The pager has three pages, and setCurrentItem(2) moves to the last one; idle lets its
        // pages be laid out.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        idle();
        // only the third page shows the start button
        View start = null;
        // The pager keeps the current page and its neighbours as children, so every child is
        // checked and the visible start button is the one kept.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.lq);
            if (button.getVisibility() == View.VISIBLE) {
                start = button;
            }
        }
        start.performClick();

        // Tapping start stores welcome_show as false, starts TorrentActivity and finishes the
        // welcome screen; the rebuilt main screen then stays open and shows the downloading page.
        assertFalse(PreferenceStore.getInstance().getBoolean("welcome_show", true));
        next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(TorrentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        TorrentActivity torrent = Robolectric.buildActivity(TorrentActivity.class, next).setup().get();
        idle();
        assertFalse(torrent.isFinishing());
        assertNotNull(torrent.getSupportFragmentManager().findFragmentByTag("tag_downloading_page"));
    }

    @Test
    public void drawerShowsEachPageAndBackTwiceExits() {
        TorrentActivity main = startMain(null);
        NavigationView nav = main.findViewById(R.id.navigation_view);
        // Each row holds the drawer item id, the tag its page is added under and the expected
        // fragment class. Local video and local music share LocalFileScanFragment, and the
        // downloading page comes last so the loop ends on the starting page.
        Object[][] pages = {
                {R.id.lz, "tag_finished_page", DownloadFinishFragment.class},
                {R.id.m1, "tag_local_video_page", LocalFileScanFragment.class},
                {R.id.m2, "tag_local_music_page", LocalFileScanFragment.class},
                {R.id.m5, "tag_settings_page", SettingsFragment.class},
                {R.id.ly, "tag_downloading_page", DownloadingFragment.class},
        };
        for (Object[] p : pages) {
            nav.getMenu().performIdentifierAction((Integer) p[0], 0);
            idle();
            Fragment page = main.getSupportFragmentManager().findFragmentByTag((String) p[1]);
            assertTrue(p[1].toString(), ((Class<?>) p[2]).isInstance(page));
            assertTrue(p[1].toString(), page.isVisible());
            // The activity title follows the title of the drawer item just tapped.
            assertEquals(nav.getMenu().findItem((Integer) p[0]).getTitle(), main.getTitle());
        }
        // the downloading page, shown at the start and tapped again, stands once under its tag
        int downloading = 0;
        // Counting by tag over all fragments shows that selecting the downloading page again
        // reused the first instance instead of adding a second one.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            downloading += "tag_downloading_page".equals(f.getTag()) ? 1 : 0;
        }
        assertEquals(1, downloading);
        // the main screen made again in the same process shows pages of its own
        TorrentActivity again = startMain(null);
        ((NavigationView) again.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.m5, 0);
        idle();
        // The page is looked up in the new activity's own fragment manager.
        assertTrue(again.getSupportFragmentManager().findFragmentByTag("tag_settings_page").isVisible());

        // The first back press only shows a toast with the expected string and keeps the activity
        // open; the second press finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.c5), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void magnetFromViewIntentIsListed() throws Exception {
        // writeTorrent returns the hash that goes into the magnet's btih field; since the torrent
        // is in seeds, its file list can be shown.
        String hash = writeTorrent(seeds, "show.torrent", multiInfo());
        SimpleFragmentActivity parse = openFromIntent(Uri.parse("magnet:?xt=urn:btih:" + hash + "&dn=Show"));
        // Names are listed under the torrent's folder name, in exactly the order given.
        assertFileList(parse, "Show/sub/episode.mp4", "Show/readme.txt");
    }

    @Test
    public void magnetNotYetInTheSwarmIsListedOnRetry() throws Exception {
        // The torrent is written outside seeds, so the parse screen cannot list it, and its Tips
        // view turns to the Retry state.
        String hash = writeTorrent(tmp.getRoot(), "show.torrent", multiInfo());
        SimpleFragmentActivity parse = openFromIntent(Uri.parse("magnet:?xt=urn:btih:" + hash + "&dn=Show"));
        Tips tips = parse.findViewById(R.id.gb);
        waitFor(() -> tips.getCurrentTipType() == TipType.Retry);
        // Once a copy is in seeds, clicking the tip retries the lookup, and the file list then
        // appears.
        writeTorrent(seeds, "show.torrent", multiInfo());
        tips.performClick();
        assertFileList(parse, "Show/sub/episode.mp4", "Show/readme.txt");
    }

    @Test
    public void typedPathOpensTheParseScreen() throws Exception {
        File torrent = new File(tmp.getRoot(), "show.torrent");
        writeTorrent(tmp.getRoot(), "show.torrent", multiInfo());
        TorrentActivity main = startMain(null);
        // clickMenuItem returns true when the options item is handled; the handler starts
        // DownloadTorrentActivity.
        assertTrue(shadowOf(main).clickMenuItem(R.id.ma));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadTorrentActivity.class.getName(), next.getComponent().getClassName());
        Activity open = Robolectric.buildActivity(DownloadTorrentActivity.class, next).setup().get();
        // typed as a file URI; a plain path comes with the VIEW intent and the file browser
        ((EditText) open.findViewById(R.id.g6)).setText(Uri.fromFile(torrent).toString());
        // Submits the typed URI; DownloadTorrentActivity then starts the parse screen, which
        // startNext builds.
        open.findViewById(R.id.g7).performClick();

        SimpleFragmentActivity parse = startNext(open);
        assertFileList(parse, "Show/sub/episode.mp4", "Show/readme.txt");
    }

    @Test
    public void browsedTorrentOpensTheParseScreen() throws Exception {
        // The torrent goes into a Torrents folder on external storage, where the file browser can
        // reach it.
        File folder = new File(Environment.getExternalStorageDirectory(), "Torrents");
        writeTorrent(folder, "show.torrent", multiInfo());
        TorrentActivity main = startMain(null);
        assertTrue(shadowOf(main).clickMenuItem(R.id.ma));
        Activity open = Robolectric.buildActivity(DownloadTorrentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        open.findViewById(R.id.g8).performClick();
        Intent local = shadowOf(open).getNextStartedActivity();
        // The browse button starts SimpleFragmentActivity with the torrent category of the local
        // file scan.
        assertEquals("torrent_category", local.getStringExtra("file_scan_category"));
        SimpleFragmentActivity torrents = Robolectric.buildActivity(SimpleFragmentActivity.class, local).setup().get();
        idle();

        // the list's header opens the file browser, which shows the .torrent file to pick
        ListView list = torrents.findViewById(R.id.gd);
        // The header is the adapter's item 0; getView builds that row freshly, and the row is
        // clicked directly.
        list.getAdapter().getView(0, null, list).performClick();
        idle();
        // The browser is a framework DialogFragment, so it is looked up through getFragmentManager
        // rather than the support manager.
        DialogFragment browser = (DialogFragment) torrents.getFragmentManager().findFragmentByTag("Dialog_browser_sdcard");
        ListView files = browser.getDialog().findViewById(R.id.e3);
        // Items are found by name, first the folder and then the file; the idle in between lets
        // the list reload for the opened folder.
        files.performItemClick(null, position(files, "Torrents"), 0);
        idle();
        files.performItemClick(null, position(files, "show.torrent"), 0);

        // Picking the file starts DownloadTorrentActivity, which in turn starts the parse screen.
        Activity parsing = Robolectric.buildActivity(DownloadTorrentActivity.class, shadowOf(torrents).getNextStartedActivity()).setup().get();
        assertFileList(startNext(parsing), "Show/sub/episode.mp4", "Show/readme.txt");
    }

    @Test
    public void torrentFromViewIntentIsListedAndItsFilesDownloadedToTheEnd() throws Exception {
        File torrent = new File(tmp.getRoot(), "show.torrent");
        writeTorrent(tmp.getRoot(), "show.torrent", multiInfo());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(torrent));
        view.setClassName(app, TorrentActivity.class.getName());
        // The controller is kept so that the main activity can be stopped while the parse screen
        // is in front and later brought back with a new intent.
        ActivityController<TorrentActivity> mainController = mainController(view);
        TorrentActivity main = mainController.get();
        SimpleFragmentActivity parse = startNext(main);
        // pause and stop move the main screen to the background behind the parse screen.
        mainController.pause().stop();
        assertFileList(parse, "Show/sub/episode.mp4", "Show/readme.txt");

        // This click adds the torrent's files as a download and starts TorrentActivity again.
        parse.findViewById(R.id.fd).performClick();
        // back on the main screen (single task): the downloading list shows the task, waiting for seeds
        Intent back = shadowOf(parse).getNextStartedActivity();
        assertEquals(TorrentActivity.class.getName(), back.getComponent().getClassName());
        // newIntent, restart and resume deliver the intent to the same instance, as when a
        // single-task activity returns to the front; no new activity is built.
        mainController.newIntent(back).restart().resume();
        ListView list = pageList(main, "tag_downloading_page");
        waitFor(() -> list.isShown() && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Show", ((TextView) row.findViewById(R.id.f3)).getText().toString());
        NavigationView nav = main.findViewById(R.id.navigation_view);
        // badge reads the count text from the drawer item's action view; a single task gives "1".
        assertEquals("1", badge(nav, R.id.ly));

        // the payload reaches the seed folder: the task finishes and moves to the finished page
        write(new File(seeds, "Show/sub/episode.mp4"), payload(300000));
        // On completion the task leaves the downloading list and the finished badge reads 1; the
        // next line expects the downloading badge to be gone, so badge returns null.
        waitFor(() -> list.getAdapter().getCount() == 0 && "1".equals(badge(nav, R.id.lz)));
        assertEquals(null, badge(nav, R.id.ly));
        nav.getMenu().performIdentifierAction(R.id.lz, 0);
        idle();
        ListView finished = pageList(main, "tag_finished_page");
        waitFor(() -> finished.isShown() && finished.getAdapter().getCount() == 1);
        row = finished.getAdapter().getView(0, null, finished);
        assertEquals("Show", ((TextView) row.findViewById(R.id.fk)).getText().toString());
        // The finished file sits under the download directory stored in PreferenceStore, with the
        // torrent's folder layout kept.
        assertTrue(new File(PreferenceStore.getInstance().getString("setting_download_directory", null),
                "Show/sub/episode.mp4").isFile());
    }

    // ---- helpers ----------------------------------------------------------------------------

    private TorrentActivity startMain(Intent intent) {
        // Returns only the activity; tests that must pause or restart it use mainController
        // directly.
        return mainController(intent).get();
    }

    /**
     * Turns welcome off and falls back to the launch intent when intent is null. setup runs
     * create, start, postCreate, resume and visible, and idle then lets queued work run before the
     * controller is returned.
     */
    private ActivityController<TorrentActivity> mainController(Intent intent) {
        PreferenceStore.getInstance().setBoolean("welcome_show", false);
        if (intent == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        ActivityController<TorrentActivity> controller = Robolectric.buildActivity(TorrentActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** The list of the drawer page shown under tag. */
    private static ListView pageList(TorrentActivity main, String tag) {
        // Every drawer page keeps its list under the same view id, so only the tag differs between
        // pages.
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.gd);
    }

    /** The count on a drawer item, or null without a badge. */
    private static String badge(NavigationView nav, int item) {
        // The menu item has no action view while it shows no badge, which gives the null result.
        View badge = MenuItemCompat.getActionView(nav.getMenu().findItem(item));
        return badge == null ? null : ((TextView) badge.findViewById(R.id.da)).getText().toString();
    }

    /**
     * The VIEW intent is aimed at TorrentActivity, and the main screen it opens starts the parse
     * screen.
     */
    private SimpleFragmentActivity openFromIntent(Uri uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, uri);
        view.setClassName(app, TorrentActivity.class.getName());
        return startNext(startMain(view));
    }

    private SimpleFragmentActivity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        // The intent must carry fragmentWho 7; the -1 default makes a missing extra fail as well.
        assertEquals(7, next.getIntExtra("fragmentWho", -1));
        SimpleFragmentActivity parse = Robolectric.buildActivity(SimpleFragmentActivity.class, next).setup().get();
        idle();
        return parse;
    }

    /**
     * Returns the index of the first FileItemModel with that exact name; the AssertionError names
     * the entry that was missing.
     */
    private static int position(ListView files, String name) {
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (name.equals(((FileItemModel) files.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError("no " + name);
    }

    /**
     * Polls until the list has an adapter, then expects exactly the given names, in order, read
     * from each row's view.
     */
    private void assertFileList(SimpleFragmentActivity parse, String... names) throws Exception {
        ListView list = parse.findViewById(R.id.ga);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.fn)).getText().toString());
        }
    }
}
