/*
 * Checks the app's SQLite tables against a fresh Robolectric application: the language table
 * seeded by AppInitializer, play history and favorites with their in-memory caches, and the three
 * local-folder tables. Every test first clears the singletons and binds AppGlobals to the new
 * application, since the database helper would otherwise still reach an earlier test's database.
 * The caches fill later than the call that reloads them, so the tests poll with waitFor and read a
 * cache only once the row they expect shows up.
 */
package com.lanveto.databases;

import static com.lanveto.AppTestSupport.resetApp;
import static com.lanveto.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanveto.config.AppInitializer;
import com.lanveto.config.FavoriteCache;
import com.lanveto.config.PlayHistoryCache;
import com.lanveto.player.model.FavoriteModel;
import com.lanveto.player.model.LanguageModel;
import com.lanveto.player.model.LocalFileItemModel;
import com.lanveto.player.model.PlayHistoryModel;
import com.lanveto.player.model.VideoType;
import com.lanveto.util.AppGlobals;
import com.lanveto.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // each test has a new application sandbox: forget the helper bound to the previous one
        resetApp();
        context = RuntimeEnvironment.getApplication();
        // Set after resetApp, so code that reaches the context through AppGlobals gets this test's
        // application.
        AppGlobals.setAppContext(context);
    }

    /**
     * Builds a local-video history row; only the path and the watch time vary between calls.
     */
    private static PlayHistoryModel history(String path, int watchTime) {
        PlayHistoryModel model = new PlayHistoryModel(VideoType.LocalVideo);
        model.setVideoPath(path);
        model.setWatchTime(watchTime);
        return model;
    }

    @Test
    public void appInitializerSeedsLanguagesOnceAndOrdersThemByLastUse() throws Exception {
        final LanguageTable table = new LanguageTable(context);
        AppInitializer.init();
        // Seeding is treated as finished only when the hasInitLanguageTable preference turns true;
        // the table is read after that, never before.
        waitFor(() -> PreferenceStore.getInstance().getBoolean("hasInitLanguageTable", false));

        List<LanguageModel> languages = table.queryAll();
        assertEquals(41, languages.size());
        LanguageModel french = null;
        for (LanguageModel model : languages) {
            if ("fre".equals(model.getIdSubLanguage())) {
                french = model;
            }
        }
        assertEquals("French", french.getLanguageName());
        assertEquals("fr", french.getiSO639());

        // Updating French's use time must move it to the front, so queryAll lists the most
        // recently used language first.
        table.updateItemUseTime(french.get_id());
        assertEquals("fre", table.queryAll().get(0).getIdSubLanguage());

        // seeding again replaces rows by their unique id instead of adding copies
        assertTrue(table.initLanguageFromAsset(context));
        assertEquals(41, table.queryAll().size());
    }

    @Test
    public void playHistoryKeepsOneRowPerPathNewestFirstAndReachesTheCache() throws Exception {
        PlayHistoryTable table = new PlayHistoryTable(context);
        // The third insert repeats a.mp4, so it replaces that row instead of adding one. Two
        // distinct paths leave two rows, and a.mp4 comes first with the later watch time of 3000.
        assertTrue(table.insertItem(history("/sdcard/a.mp4", 1000)));
        assertTrue(table.insertItem(history("/sdcard/b.mp4", 2000)));
        assertTrue(table.insertItem(history("/sdcard/a.mp4", 3000)));
        // An empty path is refused: insertItem returns false and no row is added.
        assertFalse(table.insertItem(history("", 1)));

        List<PlayHistoryModel> rows = table.querySimple();
        assertEquals(2, rows.size());
        assertEquals("/sdcard/a.mp4", rows.get(0).getVideoPath());
        assertEquals(3000, rows.get(0).getWatchTime());
        assertEquals(VideoType.LocalVideo, rows.get(0).getVideoType());

        PlayHistoryCache.getInstance().reload();
        // b.mp4 appearing in the cache shows the reload has finished; only then is a.mp4's
        // replaced watch time checked.
        waitFor(() -> PlayHistoryCache.getInstance().findByPath("/sdcard/b.mp4") != null);
        assertEquals(3000, PlayHistoryCache.getInstance().findByPath("/sdcard/a.mp4").getWatchTime());

        // rows.get(1) is b.mp4, the row listed after a.mp4.
        table.deleteItem(rows.get(1));
        assertEquals(1, table.querySimple().size());

        // the cleanup drops local rows older than two weeks and keeps the rest
        PlayHistoryModel web = new PlayHistoryModel(VideoType.PartnerWeb);
        web.setVideoPath("http://example.com/v.mp4");
        assertTrue(table.insertItem(web));
        assertTrue(table.insertItem(history("/sdcard/c.mp4", 10)));
        // Column t is set to 0 on every row except a.mp4, which makes the web row and c.mp4 look
        // old. The cleanup then removes c.mp4 because it is local and keeps the web row because it
        // isn't. The expected order puts the web row, whose t is now 0, ahead of a.mp4, so
        // querySimple does not order rows by t.
        SQLiteDatabasesHelper.getSQLiteHelper(context).getWritableDatabase()
                .execSQL("update recordVideo set t = 0 where videoPath != ?", new Object[]{"/sdcard/a.mp4"});
        table.deleteOldLocalPlayRecord();
        rows = table.querySimple();
        assertEquals(2, rows.size());
        assertEquals("http://example.com/v.mp4", rows.get(0).getVideoPath());
        assertEquals("/sdcard/a.mp4", rows.get(1).getVideoPath());
    }

    @Test
    public void favoritesAreDeletedByPathBeforeTheyHaveAnIdAndByIdAfter() throws Exception {
        FavoriteTable table = new FavoriteTable(context);
        FavoriteModel first = new FavoriteModel(VideoType.LocalVideo);
        first.setVideoPath("/sdcard/first.mp4");
        FavoriteModel second = new FavoriteModel(VideoType.Torrent);
        second.setVideoPath("/sdcard/second.mkv");
        // Both favorites are written in one call from a list, of two video types.
        table.insertItem(Arrays.asList(first, second));
        assertEquals(2, table.querySimple().size());

        FavoriteCache.getInstance().reload();
        waitFor(() -> FavoriteCache.getInstance().findByPath("/sdcard/second.mkv") != null);

        // first was inserted without reading an id back, so this delete has to match it by path.
        table.deleteItem(first);
        List<FavoriteModel> left = table.querySimple();
        assertEquals(1, left.size());
        assertEquals(VideoType.Torrent, left.get(0).getVideoType());

        // left.get(0) was read back from the table and carries its id, the case the delete matches
        // by id.
        table.deleteItem(left.get(0));
        assertTrue(table.querySimple().isEmpty());
        // findByPath answers null for a path that was never stored.
        assertNull(FavoriteCache.getInstance().findByPath("/sdcard/absent.mkv"));
    }

    @Test
    public void localFolderTablesReplaceByPathAndClear() {
        // The same rules are checked against all three folder tables through their shared
        // TableItemController type.
        for (TableItemController<LocalFileItemModel> table : Arrays.<TableItemController<LocalFileItemModel>>asList(
                new LocalVideoFolderTable(context), new LocalMusicFolderTable(context), new LocalTorrentFolderTable(context))) {
            LocalFileItemModel movies = new LocalFileItemModel();
            movies.setFolderName("Movies");
            movies.setFolderPath("/sdcard/Movies");
            movies.setVideoCount(3);
            assertTrue(table.insertItem(movies));
            movies.setVideoCount(5);
            // The same folder path inserted again with count 5 replaces the row, so exactly one
            // row remains and it holds 5.
            assertTrue(table.insertItem(movies));

            List<LocalFileItemModel> rows = table.queryAll();
            assertEquals(1, rows.size());
            assertEquals(5, rows.get(0).getVideoCount());
            // The folder name has to survive the round trip, not only the path and the count.
            assertNotNull(rows.get(0).getFolderName());

            table.clearTable();
            assertTrue(table.queryAll().isEmpty());
        }
    }
}
