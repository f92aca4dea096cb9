/*
 * Exercises the download pages from the app's launcher activity under Robolectric, with real
 * torrent tasks fed from a temporary seed folder named by the utorrent.seed.dir property. Tests
 * add tasks through TorrentPlayer, then act only through the UI: row icons, options menu items,
 * navigation entries and dialogs. Meanwhile they read DownloadTask.state, stored preferences and
 * the files under the save folder. Row helpers lay a list out at a fixed size so on-screen rows
 * exist, while the text helpers read row views built straight from the adapter. Every test starts
 * on Wi-Fi with welcome_show cleared, and tearDown pauses all tasks and resets the app so no
 * transfer carries into the next test.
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

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanveto.download.DownloadManager2;
import com.lanveto.download.item.TaskState;
import com.lanveto.download.storage.SelectionStoreHolder;
import com.lanveto.download.task.DownloadTask;
import com.lanveto.download.task.TorrentFile;
import com.lanveto.download.task.TorrentInfo;
import com.lanveto.host.Device;
import com.lanveto.sniffer.TorrentPlayer;
import com.daldevik.simpleplayer.PlayerActivityV2;
import com.lanveto.player.model.VideoModel;
import com.lanveto.player.widget.SearchDialog;
import com.lanveto.player.widget.SimpleFragmentActivity;
import com.lanveto.util.PreferenceStore;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The downloading and finished pages and the task detail from the app's own start: live progress,
 * start/pause with the Wi-Fi-only rule, edit and delete, sort, search, start/pause all, choosing
 * files and playing finished files. The seed folder is the swarm.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadPagesJobsTest {
    /**
     * Holds the seed folder, the .torrent files addTorrent writes and any extra folder a test
     * needs; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private UTorrentApplication app;
    /**
     * Only files written here can be downloaded; writing more here later lets a running task go
     * further.
     */
    private File seeds;
    /**
     * Replaced by startMain, including the relaunch after a reset inside a test.
     */
    private TorrentActivity main;

    @Before
    public void setUp() throws Exception {
        app = (UTorrentApplication) RuntimeEnvironment.getApplication();
        // Starting on Wi-Fi means the Wi-Fi-only setting can hold nothing back unless a test
        // switches to mobile.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        seeds = tmp.newFolder("seeds");
        // Set before any task is added, so tasks created in the test find the seed folder.
        System.setProperty("utorrent.seed.dir", seeds.getPath());
        idle();
        startMain();
    }

    private void startMain() {
        // Cleared before every launch, the relaunch after resetApp included.
        PreferenceStore.getInstance().setBoolean("welcome_show", false);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Built from the package's own launch intent, as a launcher would start it; idle() then
        // runs posted start-up work before tests look up pages by tag.
        main = Robolectric.buildActivity(TorrentActivity.class, launch).setup().get();
        idle();
    }

    @BeforeClass
    public static void forgetEarlierApps() throws Exception {
        // Runs once before the class, so state left by earlier test classes does not reach the
        // first test.
        resetApp();
    }

    @After
    public void tearDown() throws Exception {
        // Pausing all first stops the running transfers before the property is cleared and the app
        // is reset.
        DownloadManager2.getInstance().getDownloadController().pauseAll();
        idle();
        System.clearProperty("utorrent.seed.dir");
        resetApp();
    }

    @Test
    public void rowShowsLiveProgressAndItsIconPausesAndStartsWithTheWifiOnlyQuestion() throws Exception {
        DownloadTask task = addHalfSeeded("Show");
        ListView list = pageList("tag_downloading_page");
        // Half of the episode is available, so the bar settles at exactly 50 and the wait cannot
        // end early on a partial value.
        waitFor(() -> row(list, 0) != null && ((ProgressBar) row(list, 0).findViewById(R.id.f9)).getProgress() == 50);
        View row = row(list, 0);
        assertEquals(main.getString(R.string.by), text(row, R.id.f7));

        row.findViewById(R.id.f_).performClick();
        // The row is fetched again through row() instead of reusing the old view, since the list
        // may rebuild its rows when the status changes.
        waitFor(() -> task.state == TaskState.PAUSING && main.getString(R.string.c0).equals(text(row(list, 0), R.id.f7)));

        // Wi-Fi only, on a mobile network: the start asks first, and "continue" starts it
        PreferenceStore.getInstance().setBoolean("setting_only_download_in_wifi", true);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        row(list, 0).findViewById(R.id.f_).performClick();
        // ShadowDialog returns the dialog shown last, which must be the question raised by the
        // start click.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(main.getString(R.string.bu), text(ask.getWindow().getDecorView(), R.id.ie));
        // Until the dialog's button is pressed, the task must remain paused.
        assertEquals(TaskState.PAUSING, task.state);
        ask.findViewById(R.id.dy).performClick();
        waitFor(() -> task.state == TaskState.DOWNLOADING);
    }

    @Test
    public void aNewDownloadFolderGoesOnWithTheRunningTaskAndKeepsThePausedOnePaused() throws Exception {
        DownloadTask show = addHalfSeeded("Show");
        DownloadTask film = addHalfSeeded("Film");
        ListView list = pageList("tag_downloading_page");
        waitFor(() -> show.state == TaskState.DOWNLOADING && film.state == TaskState.DOWNLOADING && row(list, 1) != null);
        // The order of the two rows is not assumed, so Show's row is picked by its name text.
        View showRow = "Show".equals(text(row(list, 0), R.id.f3)) ? row(list, 0) : row(list, 1);
        showRow.findViewById(R.id.f_).performClick();
        waitFor(() -> show.state == TaskState.PAUSING);

        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.m5, 0);
        // idle() runs the transaction from the navigation entry, so the settings page can be found
        // by its tag.
        idle();
        File folder = tmp.newFolder("elsewhere");
        // the folder the file browser hands back
        ((SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("tag_settings_page")).onPathSelected(folder.getPath());
        idle();
        // The new folder is stored at once. Show is checked both right after the change and after
        // Film is seen downloading, so a delayed restart of the paused task would still fail the
        // test.
        assertEquals(folder.getPath(), PreferenceStore.getInstance().getString("setting_download_directory", null));
        assertEquals(TaskState.PAUSING, show.state);
        waitFor(() -> film.state == TaskState.DOWNLOADING);
        assertEquals(TaskState.PAUSING, show.state);
    }

    @Test
    public void editModeSelectsRowsAndDeletesWithOrWithoutTheirFiles() throws Exception {
        DownloadTask show = addHalfSeeded("Show");
        DownloadTask film = addHalfSeeded("Film");
        File saveRoot = new File(PreferenceStore.getInstance().getString("setting_download_directory", null));
        // The matches in addTorrent show file paths begin with the torrent name, so each episode
        // lands at Name/sub/episode.mp4 under the save root.
        File showFile = new File(saveRoot, "Show/sub/episode.mp4");
        File filmFile = new File(saveRoot, "Film/sub/episode.mp4");
        ListView list = pageList("tag_downloading_page");
        View page = main.getSupportFragmentManager().findFragmentByTag("tag_downloading_page").getView();
        // 150000 bytes is the half the swarm holds, so both files are as complete as they can get
        // before anything is deleted.
        waitFor(() -> showFile.length() == 150000 && filmFile.length() == 150000 && list.getAdapter().getCount() == 2);

        assertTrue(shadowOf(main).clickMenuItem(R.id.m7));
        idle();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.fa).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.g9).getVisibility());
        assertTrue(shadowOf(main).clickMenuItem(R.id.m_));
        assertEquals("2", text(page, R.id.ff));
        // The second row's box is checked, not only the first, so the selection must reach every
        // row.
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.fa)).isChecked());
        assertTrue(shadowOf(main).clickMenuItem(R.id.m9));
        assertEquals(View.GONE, page.findViewById(R.id.ff).getVisibility());

        // one row, the box "delete local files" unticked: the task goes, its file stays
        int filmRow = list.getAdapter().getItem(0) == film ? 0 : 1;
        // The row view, its position and the position as id are passed, as a tap on that row would
        // pass them.
        list.performItemClick(row(list, filmRow), filmRow, filmRow);
        assertEquals("1", text(page, R.id.ff));
        page.findViewById(R.id.fd).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.h6), text(ask.getWindow().getDecorView(), R.id.ie));
        ((CheckBox) ask.findViewById(R.id.ig)).setChecked(false);
        ask.findViewById(R.id.dy).performClick();
        // R.id.g9 going away along with the row shows the delete also ends the edit mode entered
        // above.
        waitFor(() -> list.getAdapter().getCount() == 1 && page.findViewById(R.id.g9).getVisibility() == View.GONE);
        assertEquals(show, list.getAdapter().getItem(0));
        assertTrue(filmFile.isFile());

        // the other, with the box ticked again: its file goes too
        assertTrue(shadowOf(main).clickMenuItem(R.id.m7));
        idle();
        ((CheckBox) row(list, 0).findViewById(R.id.fa)).setChecked(true);
        page.findViewById(R.id.fd).performClick();
        ask = ShadowDialog.getLatestDialog();
        // The box shows ticked again in the new dialog, so the earlier unticking is not carried
        // over.
        assertTrue(((CheckBox) ask.findViewById(R.id.ig)).isChecked());
        ask.findViewById(R.id.dy).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertFalse(showFile.exists());
        assertEquals(View.VISIBLE, page.findViewById(R.id.go).getVisibility());
    }

    @Test
    public void sortDialogOrdersTheRowsAndMenuPausesAndStartsAll() throws Exception {
        addTorrent("Clip", "Clip/readme.txt");
        addTorrent("Show", "Show/readme.txt", "Show/sub/episode.mp4");
        addTorrent("Film", "Film/sub/episode.mp4");
        ListView list = pageList("tag_downloading_page");
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Tasks were added as Clip, Show, Film, and the starting order is the reverse.
        assertEquals("Film Show Clip", names(list));
        String[] orders = main.getResources().getStringArray(R.array.c);
        // Each one-element array holds an index into R.array.c, and the expected orders use the
        // same index: 1 gives Clip Film Show, 2 gives Show Film Clip, and 0, tried last, brings
        // back Film Show Clip.
        for (int[] choice : new int[][]{{1}, {2}, {0}}) {
            assertTrue(shadowOf(main).clickMenuItem(R.id.m8));
            Dialog sort = ShadowDialog.getLatestDialog();
            ListView items = sort.findViewById(R.id.ic);
            // The item view is built from the dialog's adapter with no convertView and clicked
            // directly, so its own click handler runs without a laid-out list.
            View item = items.getAdapter().getView(choice[0], null, items);
            assertEquals(orders[choice[0]], ((TextView) item).getText().toString());
            item.performClick();
            idle();
            assertFalse(sort.isShowing());
            assertEquals(choice[0], PreferenceStore.getInstance().getInt("download_sort_list", -1));
            assertEquals(new String[]{"Film Show Clip", "Clip Film Show", "Show Film Clip"}[choice[0]], names(list));
        }

        assertTrue(shadowOf(main).clickMenuItem(R.id.mc));
        // After R.id.mc every row must show R.string.c0, for example "X X X" with X that string.
        waitFor(() -> statuses(list).equals(repeat(main.getString(R.string.c0), 3)));
        assertTrue(shadowOf(main).clickMenuItem(R.id.mb));
        // The wait ends once no two neighbouring statuses are both R.string.c0: "c0 Y c0" passes,
        // "c0 c0 Y" does not.
        waitFor(() -> !statuses(list).contains(main.getString(R.string.c0) + " " + main.getString(R.string.c0)));
    }

    @Test
    public void searchDialogOpensAWebSearchForTorrents() throws Exception {
        assertTrue(shadowOf(main).clickMenuItem(R.id.m6));
        idle();
        SearchDialog search = (SearchDialog) main.getSupportFragmentManager().findFragmentByTag("browerSearch");
        // nothing typed: the dialog stays and asks for a query
        search.getDialog().findViewById(R.id.dy).performClick();
        idle();
        assertTrue(search.getDialog().isShowing());
        // The error is read from the TextInputLayout around the empty field.
        assertEquals(main.getString(R.string.hn), ((TextInputLayout) search.getDialog().findViewById(R.id.en)).getError().toString());
        ((EditText) search.getDialog().findViewById(R.id.eo)).setText("big buck");
        search.getDialog().findViewById(R.id.dy).performClick();
        idle();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // Replacing spaces with '+' makes the check pass whichever way the decoded query shows its
        // spaces.
        assertEquals("big+buck+torrent", web.getData().getQueryParameter("q").replace(' ', '+'));
    }

    @Test
    public void detailChoosesAnotherFileShowsItsProgressAndPlaysTheFinishedFile() throws Exception {
        DownloadTask task = addHalfSeeded("Show");
        ListView list = pageList("tag_downloading_page");
        waitFor(() -> row(list, 0) != null && ((ProgressBar) row(list, 0).findViewById(R.id.f9)).getProgress() == 50);
        list.performItemClick(row(list, 0), 0, 0);
        // The row click must start SimpleFragmentActivity with fragmentWho 9; the activity is then
        // built from that intent, since Robolectric does not start it.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(9, open.getIntExtra("fragmentWho", -1));
        SimpleFragmentActivity detail = Robolectric.buildActivity(SimpleFragmentActivity.class, open).setup().get();
        assertEquals("Show", text(detail.getWindow().getDecorView(), R.id.f3));
        ListView files = detail.findViewById(R.id.g4);
        // Two file rows: the chosen episode at half, and the readme, part of the torrent but not
        // chosen, at 0.0%.
        waitFor(() -> files.getAdapter().getCount() == 2 && "50.0%".equals(fileRow(files, "Show/sub/episode.mp4", R.id.ek)));
        assertEquals("0.0%", fileRow(files, "Show/readme.txt", R.id.ek));
        // the header follows the download as the file row does
        waitFor(() -> ((ProgressBar) detail.findViewById(R.id.f9)).getProgress() == 50);
        // The header's size text must no longer start with "0 B/" once half the episode is in.
        assertFalse(text(detail.getWindow().getDecorView(), R.id.fr).startsWith("0 B/"));

        // tick the readme too: the task now fetches it as well, up to the end with the episode
        fileRowView(files, "Show/readme.txt").findViewById(R.id.eg).performClick();
        assertTrue(((CheckBox) fileRowView(files, "Show/readme.txt").findViewById(R.id.eg)).isChecked());
        // Only now do the readme and the whole episode reach the swarm, so the task can finish,
        // and the readme copy must be exactly 10 bytes.
        write(new File(seeds, "Show/readme.txt"), payload(10));
        write(new File(seeds, "Show/sub/episode.mp4"), payload(300000));
        waitFor(() -> task.state == TaskState.FINISHED && "100.0%".equals(fileRow(files, "Show/readme.txt", R.id.ek))
                && "100.0%".equals(fileRow(files, "Show/sub/episode.mp4", R.id.ek)));
        File saveRoot = new File(PreferenceStore.getInstance().getString("setting_download_directory", null));
        assertEquals(10, new File(saveRoot, "Show/readme.txt").length());
        assertEquals(main.getString(R.string.bx), text(detail.getWindow().getDecorView(), R.id.f7));

        // R.id.eh on the finished episode's row must start the player on that file under the save
        // root.
        fileRowView(files, "Show/sub/episode.mp4").findViewById(R.id.eh).performClick();
        assertPlays(detail, new File(saveRoot, "Show/sub/episode.mp4"));
    }

    @Test
    public void detailOfATaskThatIsGoneOutlivesNetworkNewsAndItsActionIcon() {
        // The downinfo value gone names no added task, so the page has no task behind it.
        Intent open = new Intent(app, SimpleFragmentActivity.class).putExtra("fragmentWho", 9).putExtra("downinfo", "gone");
        SimpleFragmentActivity detail = Robolectric.buildActivity(SimpleFragmentActivity.class, open).setup().get();
        android.os.Handler page = DownloadManager2.getInstance().getDownloadController().getHandler();
        // The controller's handler gets messages 9, 10 and 12 while this page is open; idle()
        // delivers them before the icon is clicked.
        for (int network : new int[]{9, 10, 12}) {
            page.sendEmptyMessage(network);
        }
        idle();
        detail.findViewById(R.id.f_).performClick();
        // The page must still be open after the messages and the click.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void playIconOfATaskWithoutFileProgressYetPlaysItsFile() throws Exception {
        DownloadTask task = addTorrent("Show", "Show/sub/episode.mp4");
        ListView list = pageList("tag_downloading_page");
        waitFor(() -> row(list, 0) != null && task.state == TaskState.DOWNLOADING);
        row(list, 0).findViewById(R.id.f_).performClick();
        waitFor(() -> task.state == TaskState.PAUSING);
        // the engine's per-file progress before it names any file
        task.webUrl = task.albumId + ":";
        row(list, 0).findViewById(R.id.ey).performClick();
        waitFor(() -> {
            // peekNextStartedActivity leaves the intent queued, so the condition can look at it on
            // every check without consuming it.
            Intent play = shadowOf(main).peekNextStartedActivity();
            return play != null && PlayerActivityV2.class.getName().equals(play.getComponent().getClassName());
        });
    }

    @Test
    public void finishedListPlaysAVideoAndSorts() throws Exception {
        // Every file is complete in the swarm before any task is added, so all three tasks can
        // finish.
        for (String name : new String[]{"Clip", "Show", "Film"}) {
            write(new File(seeds, name + "/readme.txt"), payload(10));
            write(new File(seeds, name + "/sub/episode.mp4"), payload(300000));
        }
        addTorrent("Clip", "Clip/readme.txt");
        addTorrent("Show", "Show/readme.txt", "Show/sub/episode.mp4");
        addTorrent("Film", "Film/sub/episode.mp4");
        // Both the controller's list and the stored record must count three, so the relaunch below
        // has all of them to load.
        waitFor(() -> DownloadManager2.getInstance().getDownloadController().getFinishedTasks().size() == 3
                && storedFinished() == 3);

        // a later start of the app: the finished tasks come from download.db
        resetApp();
        // After resetApp, Device.startWithServices is given DownloadManager2's init as its
        // callback, and startMain builds a new main activity.
        Device.startWithServices(app, () -> DownloadManager2.getInstance().init(app));
        idle();
        startMain();
        NavigationView nav = main.findViewById(R.id.navigation_view);
        nav.getMenu().performIdentifierAction(R.id.lz, 0);
        idle();
        ListView list = pageList("tag_finished_page");
        waitFor(() -> list.isShown() && list.getAdapter().getCount() == 3);

        String[] orders = main.getResources().getStringArray(R.array.b);
        // Indexes into R.array.b: 1 expects Show Film Clip and 2 expects Clip Film Show, which
        // stays the order for the rows used below.
        for (int choice : new int[]{1, 2}) {
            assertTrue(shadowOf(main).clickMenuItem(R.id.m8));
            ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.ic);
            View item = items.getAdapter().getView(choice, null, items);
            assertEquals(orders[choice], ((TextView) item).getText().toString());
            item.performClick();
            idle();
            assertEquals(choice == 1 ? "Show Film Clip" : "Clip Film Show", finishedNames(list));
        }

        // the readme only row has no video; Film's row plays its episode
        View clip = list.getAdapter().getView(0, null, list);
        clip.findViewById(R.id.ey).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // Waits for row 1's R.id.ez image to come from R.mipmap.dc before row 1, Film, is clicked.
        waitFor(() -> shadowOf(((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.ez))
                .getDrawable()).getCreatedFromResId() == R.mipmap.dc);
        View film = list.getAdapter().getView(1, null, list);
        film.findViewById(R.id.ey).performClick();
        File saveRoot = new File(PreferenceStore.getInstance().getString("setting_download_directory", null));
        assertPlays(main, new File(saveRoot, "Film/sub/episode.mp4"));
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Half of name's episode in the swarm, and the episode added: it climbs to 50 % and stays downloading. */
    private DownloadTask addHalfSeeded(String name) throws Exception {
        // copyOf keeps only the first 150000 of the 300000 payload bytes.
        write(new File(seeds, name + "/sub/episode.mp4"), java.util.Arrays.copyOf(payload(300000), 150000));
        return addTorrent(name, name + "/sub/episode.mp4");
    }

    /** Adds the torrent's named files as a download task, as the parse screen does. */
    private DownloadTask addTorrent(String name, String... paths) throws Exception {
        // Only the name of the multiInfo map is changed, so each torrent gets its own top folder
        // in its file paths.
        java.util.Map<String, Object> info = multiInfo();
        info.put("name", name);
        writeTorrent(tmp.getRoot(), name + ".torrent", info);
        TorrentInfo torrent = TorrentInfo.parse(new File(tmp.getRoot(), name + ".torrent").getPath());
        List<TorrentFile> chosen = new ArrayList<>();
        // Keeps files whose path equals one of the given paths; a path listed twice adds its file
        // twice, and an unknown path adds nothing.
        for (TorrentFile f : torrent.files) {
            for (String p : paths) {
                if (p.equals(f.path)) {
                    chosen.add(f);
                }
            }
        }
        List<DownloadTask> added = new ArrayList<>();
        // addTorrentTasks must accept the torrent, and the tasks come through the callback, so the
        // wait covers a late delivery before the first one is returned.
        assertTrue(new TorrentPlayer().addTorrentTasks(main, torrent, chosen, "test", added::addAll));
        waitFor(() -> !added.isEmpty());
        return added.get(0);
    }

    private static int storedFinished() {
        int n = 0;
        // Counts from the stored record rather than the controller, so it reflects what a later
        // start would load.
        for (DownloadTask t : SelectionStoreHolder.recordOperator.getDownloadTasks()) {
            n += t.state == TaskState.FINISHED ? 1 : 0;
        }
        return n;
    }

    private void assertPlays(android.app.Activity from, File video) {
        // Consumes the next started intent, so each call needs its own start.
        Intent play = shadowOf(from).getNextStartedActivity();
        assertNotNull(play);
        assertEquals(PlayerActivityV2.class.getName(), play.getComponent().getClassName());
        // The VideoModel travels as the serializable extra playParams, and its path must name the
        // given file, which must exist.
        VideoModel model = (VideoModel) play.getSerializableExtra("playParams");
        assertEquals(video, new File(model.getVideoPath()));
        assertTrue(video.isFile());
    }

    private static View fileRowView(ListView files, String path) {
        // Only rows on screen are searched through row(), so null also means the row is not laid
        // out yet.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            View v = row(files, i);
            if (v != null && path.equals(text(v, R.id.ei))) {
                return v;
            }
        }
        return null;
    }

    private static String fileRow(ListView files, String path, int id) {
        View v = fileRowView(files, path);
        // Returns null when the row is missing, so callers compare with a literal's equals and
        // simply keep waiting.
        return v == null ? null : text(v, id);
    }

    private static String finishedNames(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter, so the result follows the adapter's order
            // even for rows off screen.
            b.append(i == 0 ? "" : " ").append(text(list.getAdapter().getView(i, null, list), R.id.fk));
        }
        return b.toString();
    }

    /** The names on the rows, in order. */
    private static String names(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Joined with single spaces, for example "Film Show Clip" for three rows.
            b.append(i == 0 ? "" : " ").append(text(list.getAdapter().getView(i, null, list), R.id.f3));
        }
        return b.toString();
    }

    private static String statuses(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Joined with single spaces, the same format repeat() builds for comparison.
            b.append(i == 0 ? "" : " ").append(text(list.getAdapter().getView(i, null, list), R.id.f7));
        }
        return b.toString();
    }

    private static String repeat(String s, int n) {
        // For example, repeat(s, 3) gives "s s s", matching the spacing statuses() uses.
        return String.join(" ", java.util.Collections.nCopies(n, s));
    }

    private ListView pageList(String tag) {
        // Every page keeps its list under the same id, so only the fragment tag differs between
        // pages.
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.gd);
    }

    /** The row on screen at position, or null. */
    private static View row(ListView list, int position) {
        // Measuring and laying out at 1080 by 1920 makes the list create its child views; without
        // it, getChildAt would find none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Children are indexed from the first visible position, so a position off screen gives
        // null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadowed active network becomes connected with the given type, so code asking
        // ConnectivityManager for the active network sees it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
