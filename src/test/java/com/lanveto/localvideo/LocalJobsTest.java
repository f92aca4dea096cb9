/*
 * Opens the app's drawer pages through Robolectric and checks both what their lists show and what
 * changes on disk. Test files are 1 KB blanks written by write under Robolectric's external
 * storage, and MediaProvider answers queries from an in-memory SQLite table per media type, filled
 * through add. The view helpers find things from the window: visibleList returns the first
 * ListView that is shown, texts flattens a view's TextViews into newline-separated lines, and
 * rowWith finds the row holding a given whole line. resetApp runs once before the class and again
 * after each test, together with clearing the seed-folder property, which only the finished-list
 * test sets.
 */
package com.lanveto.localvideo;

import static com.lanveto.AppTestSupport.idle;
import static com.lanveto.AppTestSupport.resetApp;
import static com.lanveto.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanveto.download.DownloadManager2;
import com.lanveto.download.controller.VideoDownloadController;
import com.lanveto.download.task.TorrentInfo;
import com.lanveto.host.ShadowTorrentAPI;
import com.lanveto.player.widget.SimpleFragmentActivity;
import com.lanveto.sniffer.TorrentPlayer;
import com.lanveto.util.PreferenceStore;
import com.daldevik.view.TipType;
import com.daldevik.view.Tips;
import com.lanveto.utorrent.R;
import com.lanveto.utorrent.TorrentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The local media pages, settings and finished list, driven from TorrentActivity's drawer as a
 * user does. The media store is a provider holding the rows the scanners query; the storage walk
 * goes over Robolectric's external storage; the torrent engine is ShadowTorrentAPI.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalJobsTest {
    /**
     * Root for every relative path passed to write; it is set in setUp from Robolectric's external
     * storage directory.
     */
    private File storage;

    @BeforeClass
    public static void forgetEarlierApps() throws Exception {
        resetApp();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(ShadowTorrentAPI.SEED_DIR_PROPERTY);
        resetApp();
    }

    @Before
    public void setUp() {
        // Set before any activity is built in the test.
        PreferenceStore.getInstance().setBoolean("welcome_show", false);
        // Granted up front so storage reads pass any permission check made during the folder
        // scans.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        storage = Environment.getExternalStorageDirectory();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network to code that queries ConnectivityManager, including
        // after the Wi-Fi-only setting is switched on.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void localVideoFoldersOpenAndDeleteAFile() throws Exception {
        // write returns the parent of its last path, here the Movies folder; notes.txt is in that
        // folder but is not a video.
        File movies = write("Movies/a.mp4", "Movies/b.mkv", "Movies/notes.txt");
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Only a.mp4 and b.mkv are registered in the media store; Clips/deep/c.mp4 exists only on
        // disk, so its "deep" row can come only from the storage walk.
        media.add("video", new File(movies, "a.mp4"));
        media.add("video", new File(movies, "b.mkv"));
        write("Clips/deep/c.mp4");

        TorrentActivity activity = Robolectric.buildActivity(TorrentActivity.class).setup().get();
        // The drawer selection is driven by calling the activity's listener directly with the item
        // from its NavigationView.
        activity.onNavigationItemSelected(menuItem(activity, R.id.m1));
        ListView folders = waitForList(activity, 2);
        // The second line of a folder row is its count, e.g. "Movies" then "2 videos", so
        // split("\n")[1] picks "2 videos".
        assertEquals("2 videos", texts(folders.getChildAt(rowWith(folders, movies.getPath()))).split("\n")[1]);
        assertEquals("1 videos", texts(folders.getChildAt(rowWith(folders, "deep"))).split("\n")[1]);

        // open the Movies folder: its two videos
        int row = rowWith(folders, movies.getPath());
        folders.performItemClick(folders.getChildAt(row), row, row);
        // The folder page is started for a result; Robolectric only records the intent, so the
        // test builds that activity itself.
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity folder = Robolectric.buildActivity(SimpleFragmentActivity.class, open).setup().get();
        ListView files = waitForList(folder, 2);
        assertEquals(2, files.getCount());

        // edit, tick a.mp4, delete, confirm
        shadowOf(folder).clickMenuItem(R.id.m7);
        // Rows show the title without its extension, so the whole line "a" matches a.mp4's row but
        // not b.mkv's.
        int a = rowWith(files, "a");
        files.performItemClick(files.getChildAt(a), a, a);
        folder.findViewById(R.id.gg).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dy).performClick();
        // Waits for the file to be gone because the deletion is not assumed to finish within the
        // click.
        waitFor(() -> !new File(movies, "a.mp4").exists());
        assertEquals(1, files.getCount());
        assertTrue(new File(movies, "b.mkv").exists());

        // back on the folder list, the folder counts one video
        shadowOf(activity).receiveResult(open, shadowOf(folder).getResultCode(), shadowOf(folder).getResultIntent());
        idle();
        assertEquals("1 videos", texts(folders.getChildAt(rowWith(folders, movies.getPath()))).split("\n")[1]);

        // the folder's page made again lists each file once
        FragmentManager fm = ((SimpleFragmentActivity) folder).getSupportFragmentManager();
        Fragment page = fm.findFragmentById(R.id.df);
        // Detaching and re-attaching rebuilds the page's view and loads it again, which must not
        // list the remaining file twice.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        Tips tip = folder.findViewById(R.id.gb);
        // Waits until the tip view is hidden before counting rows.
        waitFor(() -> tip.getCurrentTipType() == TipType.HideTip);
        assertEquals(1, files.getCount());
    }

    @Test
    public void localMusicFoldersFromMediaStoreAndStorage() throws Exception {
        // clip.mp4 is in Music but is not audio, so that folder counts 2 songs.
        write("Music/one.mp3", "Music/two.mp3", "Music/clip.mp4");
        // deeper than the storage walk goes: only the media store knows it
        File archive = write("Archive/1/2/3/4/old.mp3");
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        media.add("audio", new File(archive, "old.mp3"));

        TorrentActivity activity = Robolectric.buildActivity(TorrentActivity.class).setup().get();
        activity.onNavigationItemSelected(menuItem(activity, R.id.m2));
        ListView folders = waitForList(activity, 2);
        assertEquals(2, folders.getCount());
        assertEquals("2 songs", texts(folders.getChildAt(rowWith(folders, "Music"))).split("\n")[1]);
        // The row is found by the line "old", the title add derives from old.mp3.
        assertEquals("1 songs", texts(folders.getChildAt(rowWith(folders, "old"))).split("\n")[1]);

        int row = rowWith(folders, "old");
        folders.performItemClick(folders.getChildAt(row), row, row);
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity folder = Robolectric.buildActivity(SimpleFragmentActivity.class, open).setup().get();
        ListView files = waitForList(folder, 1);
        // A file row's second line is its folder path with a trailing slash.
        assertEquals(archive.getPath() + "/", texts(files.getChildAt(0)).split("\n")[1]);
    }

    @Test
    public void settingsWifiOnlyAndSpeedLimits() throws Exception {
        TorrentActivity activity = Robolectric.buildActivity(TorrentActivity.class).setup().get();
        activity.onNavigationItemSelected(menuItem(activity, R.id.m5));
        idle();

        // One click switches the Wi-Fi-only preference on and changes the icon to a1.
        activity.findViewById(R.id.gh).performClick();
        assertTrue(PreferenceStore.getInstance().getBoolean("setting_only_download_in_wifi", false));
        ImageView icon = (ImageView) activity.findViewById(R.id.gi);
        assertEquals(R.mipmap.a1, shadowOf(icon.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.gk).performClick();
        // Slider position 50 must end as a 200000 limit in ShadowTorrentAPI and a label ending in
        // "200 KB/s"; position 25 on the upload dialog gives 20000 and "20 KB/s".
        chooseLimit(activity, "tag_download_speed_limit_set", 50);
        // The limit is read through reflection from ShadowTorrentAPI's static field.
        assertEquals(200000, (int) ReflectionHelpers.getStaticField(ShadowTorrentAPI.class, "downloadLimit"));
        assertTrue(((TextView) activity.findViewById(R.id.gk)).getText().toString().endsWith("200 KB/s"));

        activity.findViewById(R.id.gl).performClick();
        chooseLimit(activity, "tag_upload_speed_limit_set", 25);
        assertEquals(20000, (int) ReflectionHelpers.getStaticField(ShadowTorrentAPI.class, "uploadLimit"));
        assertTrue(((TextView) activity.findViewById(R.id.gl)).getText().toString().endsWith("20 KB/s"));
    }

    @Test
    public void finishedTorrentShowsItsFilesAndIsDeleted() throws Exception {
        File seeds = new File(storage, "seeds");
        // Both seed files are 1024 bytes, matching the lengths in the torrent written below.
        write("seeds/Show/readme.txt", "seeds/Show/sub/episode.mp4");
        File torrent = new File(seeds, "show.torrent");
        try (FileOutputStream out = new FileOutputStream(torrent)) {
            // A hand-bencoded torrent: root Show with readme.txt and sub/episode.mp4, each 1024
            // bytes, no announce.
            out.write(("d4:infod5:filesld6:lengthi1024e4:pathl10:readme.txteed6:lengthi1024e4:pathl3:sub11:episode.mp4eee"
                    + "4:name4:Show12:piece lengthi16384e6:pieces0:ee").getBytes("US-ASCII"));
        }
        // Set before the task is added so ShadowTorrentAPI finds the seed files under this folder.
        System.setProperty(ShadowTorrentAPI.SEED_DIR_PROPERTY, seeds.getPath());
        ActivityController<TorrentActivity> main = Robolectric.buildActivity(TorrentActivity.class).setup();
        TorrentActivity activity = main.get();
        idle();
        TorrentInfo info = TorrentInfo.parse(torrent.getPath());
        // All of the torrent's files are passed, so the task can finish and become the
        // controller's one finished task.
        new TorrentPlayer().addTorrentTasks(activity, info, info.files, "test", null);
        VideoDownloadController controller = DownloadManager2.getInstance().getDownloadController();
        waitFor(() -> controller.getFinishedTasks().size() == 1);

        activity.onNavigationItemSelected(menuItem(activity, R.id.lz));
        ListView list = waitForList(activity, 1);
        // Trimming and adding one newline gives an exact match on the row text; 2 × 1024 bytes
        // shows as "2.0 KB".
        assertEquals("Show\n2.0 KB  2 files\n", texts(list.getChildAt(0)).trim() + "\n");

        // the task's detail lists its files
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The detail page is started as a plain activity, not for a result.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // Pausing and stopping the main activity matches the order it goes through when a new page
        // covers it.
        main.pause().stop();
        ActivityController<SimpleFragmentActivity> pageController = Robolectric.buildActivity(SimpleFragmentActivity.class, detail).setup();
        Activity page = pageController.get();
        ListView files = waitForList(page, 2);
        // Rows are taken from the adapter with a null convertView, so both are built whatever the
        // list has laid out; only their presence is checked, not their order.
        String rows = texts(files.getAdapter().getView(0, null, files)) + texts(files.getAdapter().getView(1, null, files));
        assertTrue(rows, rows.contains("Show/sub/episode.mp4") && rows.contains("Show/readme.txt"));

        // back, then edit, tick the task, delete it with its files
        pageController.pause().stop().destroy();
        // Returning to the main activity with restart and resume before the list is edited.
        main.restart().resume();
        idle();
        shadowOf(activity).clickMenuItem(R.id.m7);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The delete button is looked up inside the finished page's fragment view by its tag.
        activity.getSupportFragmentManager().findFragmentByTag("tag_finished_page").getView().findViewById(R.id.fd).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dy).performClick();
        waitFor(() -> list.getCount() == 0);
        assertTrue(controller.getFinishedTasks().isEmpty());
        // Files were saved under the download directory preference, so the deletion is checked
        // there.
        String saveRoot = PreferenceStore.getInstance().getString("setting_download_directory", null);
        waitFor(() -> !new File(saveRoot, "Show/sub/episode.mp4").exists());
    }

    private static void chooseLimit(TorrentActivity activity, String tag, int progress) {
        // The first idle lets the dialog fragment be added; the second applies the confirm click.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((SeekBar) dialog.getView().findViewById(R.id.er)).setProgress(progress);
        dialog.getView().findViewById(R.id.dy).performClick();
        idle();
    }

    // ---- helpers ----

    private File write(String... paths) throws Exception {
        // Each path gets a 1024-byte zero-filled file and missing folders; the return value is the
        // parent of the last path, or null when none is given.
        File parent = null;
        for (String path : paths) {
            File f = new File(storage, path);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[1024]);
            }
            parent = f.getParentFile();
        }
        return parent;
    }

    private static MenuItem menuItem(TorrentActivity activity, int id) {
        // Takes the item from the NavigationView's menu so it carries the real id and state.
        NavigationView nav = (NavigationView) activity.findViewById(R.id.navigation_view);
        return nav.getMenu().findItem(id);
    }

    /**
     * Depth first, each TextView's text plus "\n", e.g. a row with "Music" and "2 songs" gives
     * "Music\n2 songs\n".
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static int rowWith(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The leading "\n" and surrounding newlines mean text must equal a whole line, not a
            // part of one.
            if (("\n" + texts(list.getChildAt(i))).contains("\n" + text + "\n")) {
                // The child index doubles as the adapter position in performItemClick, which holds
                // while the list starts at its first row.
                return i;
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    private ListView waitForList(Activity activity, int rows) throws Exception {
        ListView[] list = new ListView[1];
        // The list is looked up again on every check because the shown ListView can change; the
        // one-slot array lets the lambda store the result.
        waitFor(() -> (list[0] = visibleList(activity.getWindow().getDecorView())) != null && list[0].getCount() >= rows);
        return list[0];
    }

    private static ListView visibleList(View view) {
        // Subtrees that are hidden, or not shown because of an ancestor, are skipped entirely.
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            return null;
        }
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView l = visibleList(((ViewGroup) view).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** The system's media provider as far as the scanners query it: rows per media type. */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lasts as long as this provider.
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"video", "audio"}) {
                // Only the columns the scanners are expected to read: path, display name and
                // title.
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT)");
            }
            return true;
        }

        void add(String table, File file) {
            ContentValues v = new ContentValues();
            v.put("_data", file.getAbsolutePath());
            v.put("_display_name", file.getName());
            // The title is the name up to its last dot; a name with no dot makes lastIndexOf
            // return -1 and substring throw.
            v.put("title", file.getName().substring(0, file.getName().lastIndexOf('.')));
            db.insert(table, null, v);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            // The second path segment names the table, so a URI with path /external/video/media
            // reads the video table.
            builder.setTables(uri.getPathSegments().get(1));
            return builder.query(db, projection, selection, args, null, null, sort);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Rows come only from add; insert, delete and update here change nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
