/*
 * Wraps a native torrent engine behind Java methods and routes its asynchronous events back to
 * Java listeners. Native code calls the static postAcosEvent, which queues the event on a shared
 * handler. That handler later looks up a listener in the per-URL map and calls it on the handler's
 * looper thread. Construction starts the engine with ltInit and binds the handler, Init separately
 * sets up the native environment, and finalization tears it down. Most public methods forward
 * straight to a native method, some adding a log line.
 */
package com.lanveto.torrent;

import android.os.Looper;
import android.os.Message;

import com.daldevik.helper.Logger;

import java.util.HashMap;

public class TorrentAPI {
    /**
     * Values of Message.what that the handler uses to tell error, normal and video events apart.
     */
    static final int ACOS_ERROR_EVENT = 1;
    static final int ACOS_NORMAL_EVENT = 2;
    static final int ACOS_VIDEO_EVENT = 3;
    private static final String TAG = "AcosTorrentAPI";
    /**
     * Static, so a TorrentAPI built later replaces an earlier one's handler, and all native events
     * go to the newest instance's looper.
     */
    private static TorrentEventHandler mAcosHandler = null;
    /**
     * Keyed by source URL, or by a fixed key for video events; read on the handler's looper thread
     * as events arrive.
     */
    HashMap<String, AcosEventListener> mOnAcosEventListeners;

    private native void initNativeEnv();

    private native void ltInit();

    private native void ltUninit();

    private native String parseTorrentfile(String source);

    // Invoked from native code; hands the event over to the handler's looper.
    private static void postAcosEvent(int what, int arg1, int arg2, String obj) {
        // Events posted while no handler exists, including when no looper was found, are dropped.
        if (mAcosHandler != null) {
            Message message = mAcosHandler.obtainMessage(what, arg1, arg2, obj);
            mAcosHandler.sendMessage(message);
        }
    }

    private native int setSavepath(String path);

    private native void unInitNativeEnv();

    public static TorrentAPI getInstance() {
        // The holder's static initializer normally creates the instance when the holder class
        // first loads; the locked re-check builds one only if the field is still null.
        if (TorrentAPIHolder.instance == null) {
            synchronized (TorrentAPI.class) {
                if (TorrentAPIHolder.instance == null) {
                    TorrentAPIHolder.instance = new TorrentAPI();
                }
            }
        }
        return TorrentAPIHolder.instance;
    }

    public TorrentAPI() {
        this.mOnAcosEventListeners = new HashMap<>();
        ltInit();
        // Looper.myLooper gives null on a thread without a looper. The calling thread's looper is
        // preferred so events arrive on that thread, with the main looper as fallback.
        Looper looper = Looper.myLooper();
        if (looper != null) {
            Logger.info(TAG, "getmyLooper");
            mAcosHandler = new TorrentEventHandler(this, this, looper);
            return;
        }
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != null) {
            Logger.info(TAG, "getMainLooper");
            mAcosHandler = new TorrentEventHandler(this, this, mainLooper);
            return;
        }
        mAcosHandler = null;
        Logger.error(TAG, "Failed to get Looper");
    }

    public void Init() {
        Logger.debug(TAG, "+Begin@Init");
        initNativeEnv();
        Logger.debug(TAG, "-End@Init");
    }

    @Override
    protected void finalize() {
        // Native teardown runs when the garbage collector finalizes the object, not at any
        // explicit call here.
        Logger.debug(TAG, "+Begin@finalize");
        unInitNativeEnv();
        Logger.debug(TAG, "-End@finalize");
    }

    public void UninitTorrentAPI() {
        Logger.debug(TAG, "+++call stopTorrentAPI()");
        Logger.debug(TAG, "---done stopTorrentAPI()");
    }

    public void clearAcosEventListener() {
        this.mOnAcosEventListeners.clear();
    }

    public void registOnAcosEventListener(String url, AcosEventListener listener) {
        Logger.debug(TAG, this.mOnAcosEventListeners.size() + "***call SetOnAcosEventListener : " + url);
        // A second registration for the same URL replaces the earlier listener.
        this.mOnAcosEventListeners.put(url, listener);
    }

    public void removeAcosEventListener(String url) {
        Logger.debug(TAG, "***call removeAcosEventListener : " + url);
        if (this.mOnAcosEventListeners.containsKey(url)) {
            this.mOnAcosEventListeners.remove(url);
        }
    }

    public String ParseTorrentFile(String source) {
        return parseTorrentfile(source);
    }

    public int SetSavePath(String path) {
        return setSavepath(path);
    }

    public void SetUploadLimit(int size) {
        setUploadLimit(size);
    }

    public void SetDownloadLimit(int size) {
        setDownloadLimit(size);
    }

    public int StartStream(String sourceURL, int fileIndex) {
        Logger.debug(TAG, "+++call StartStream() " + sourceURL + " : " + fileIndex);
        return startStream(sourceURL, fileIndex);
    }

    public int StopStream(String sourceURL, int fileIndex) {
        Logger.debug(TAG, "+++call StopStream() " + sourceURL + " : " + fileIndex);
        return stopStream(sourceURL, fileIndex);
    }

    public void TaskPause(String sourceURL) {
        pause(sourceURL);
    }

    public void TaskResume(String sourceURL) {
        resume(sourceURL);
    }

    public int StopDownload(String sourceURL) {
        return stopDownload(sourceURL);
    }

    public native int chooseDownloadFileIndex(int index);

    public native void pause(String sourceURL);

    public native void resume(String sourceURL);

    public native void setDownloadLimit(int size);

    public native int setDownloadfileIndex(String sourceURL, String fileIndexes);

    public native int setSaveTorrentpath(String path);

    public native void setUploadLimit(int size);

    public native int startDownload(String sourceURL);

    public native int startStream(String sourceURL, int fileIndex);

    public native int stopDownload(String sourceURL);

    public native int stopStream(String sourceURL, int fileIndex);
}
