/*
 * Gives the Robolectric tests one place to run the main looper, poll for a condition, imitate a
 * seek-bar drag and clear the app's static singletons between tests. waitFor is built on idle, so
 * work posted to the main thread runs between polls. resetApp must run before a test first touches
 * the singletons, or they would still point at an earlier test's application.
 */
package com.lanveto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;

import com.lanveto.databases.SQLiteDatabasesHelper;
import com.lanveto.download.DownloadManager2;
import com.lanveto.download.controller.DownloadServiceManager;
import com.lanveto.download.controller.VideoDownloadController;
import com.lanveto.download.dialog.StorageManager;
import com.lanveto.download.storage.SelectionStoreHolder;
import com.lanveto.host.ShadowTorrentAPI;

import org.robolectric.util.ReflectionHelpers;

/** Helpers shared by the Robolectric tests: the main looper, waiting, and the app's singletons. */
public final class AppTestSupport {
    /** Long enough for the slowest waits (downloads through the engine). */
    private static final long TIMEOUT_MS = 40000;

    private AppTestSupport() {
    }

    /**
     * A check that may throw; waitFor does not catch the exception, so a throwing check ends the
     * wait at once instead of being retried.
     */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until condition holds, polling every 20 ms; fails after the timeout. */
    public static void waitFor(Condition condition) throws Exception {
        // The deadline is computed once, before the first poll. Because the time is checked only
        // after the condition, the condition is always tested at least once and returns at once if
        // it already holds.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep gives background threads time to advance; idling alone would spin without
            // letting them progress.
            Thread.sleep(20);
        }
    }

    /** Drags the seek bar to progress and lets go, as a finger does. */
    public static void drag(SeekBar seekBar, int progress) {
        // The listener is called in the order a touch produces it: start tracking, the progress
        // change from setProgress, then stop tracking.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(progress);
        listener.onStopTrackingTouch(seekBar);
    }

    /**
     * Each test is a new process to the app, but its singletons live as long as the JVM and outlive
     * one test's application: forget them.
     */
    public static void resetApp() throws Exception {
        ReflectionHelpers.setStaticField(DownloadServiceManager.class, "instance", null);
        // Unlike the other singletons, DownloadManager2 is not nulled but replaced by a fresh
        // instance built through its constructor by reflection.
        ReflectionHelpers.setStaticField(DownloadManager2.class, "instance", ReflectionHelpers.callConstructor(DownloadManager2.class));
        SelectionStoreHolder.recordOperator = null;
        SelectionStoreHolder.instance = null;
        ReflectionHelpers.setStaticField(VideoDownloadController.class, "needsRefresh", true);
        ReflectionHelpers.setStaticField(StorageManager.class, "initialized", false);
        // This class is reached by name through Class.forName, so a rename there shows up only at
        // run time, as ClassNotFoundException.
        ReflectionHelpers.setStaticField(Class.forName("com.lanveto.util.PreferenceStoreHolder"), "instance", null);
        ReflectionHelpers.setStaticField(SQLiteDatabasesHelper.class, "instance", null);
        ShadowTorrentAPI.reset();
    }
}
