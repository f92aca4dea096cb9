/*
 * Java face of a native local server: Init sets up the native environment, StartAcosServer
 * launches the server with device details, a port, two paths and a flag, and finalize tears the
 * environment down when the object is collected. Server messages are posted through one static
 * AcosHandler built by the constructor. That handler calls the listeners set with
 * SetOnAcosErrorListener and SetOnAcosEventListener on its looper thread. The capitalised Get
 * methods and getDecryptString only forward to native calls.
 */
package com.lanveto.player.localserver;

import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.daldevik.helper.Logger;

public class AcosServer {
    private static final int EMS_ERROR_EVENT = 1;
    private static final int EMS_LS_ERROR_EVENT = 3;
    private static final int EMS_NORMAL_EVENT = 2;
    private static final String Tag = "AcosServer";
    public static final int EMS_CONNECT_SERVER_REQ = 0;
    public static final int EMS_DISCONNECT_SERVER_REQ = 1;

    /**
     * Public flag that LocalServerManager.init checks before it builds a server; it starts as
     * true.
     */
    public static boolean IS_LIBRARY_LOAD_OK = true;
    private static AcosHandler mAcosHandler;
    AcosErrorListener mOnAcosErrorListener;
    AcosEventListener mOnAcosEventListener;
    static {
        mAcosHandler = null;
    }

    /**
     * Picks the calling thread's looper if it has one, else the main looper, so callbacks run on
     * that thread. The handler field is static, so each new instance replaces it, and later
     * messages reach only the newest instance's listeners.
     */
    public AcosServer() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            Log.v(Tag, "getmyLooper");
            mAcosHandler = new AcosHandler(this, this, looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                Log.v(Tag, "getMainLooper");
                mAcosHandler = new AcosHandler(this, this, looper);
            } else {
                Log.e(Tag, "Failed to get Looper");
                mAcosHandler = null;
            }
        }
    }

    /**
     * Wraps the codes and the string in a Message on the shared handler. With no handler the
     * message is dropped, but it is still logged when Logger is enabled. Codes 1 and 2 match
     * AcosHandler's cases, while 3 would reach its default branch and only be logged.
     */
    private static void postAcosEvent(int what, int arg, int arg2, String file_name) {
        if (mAcosHandler != null) {
            Message message = mAcosHandler.obtainMessage(what, arg, arg2, file_name);
            mAcosHandler.sendMessage(message);
        }
        if (Logger.enabled)
            Logger.debug("AcosServer", "postAcosEventwhat=" + what + "arg=" + arg + "file_name=" + file_name);
    }

    /**
     * Same as postAcosEvent, except that it always logs through android.util.Log.
     */
    private static void postAcosSyncEvent(int what, int arg, int arg2, String file_id) {
        if (mAcosHandler != null) {
            Message message = mAcosHandler.obtainMessage(what, arg, arg2, file_id);
            mAcosHandler.sendMessage(message);
        }
        Log.d(Tag, "postAcosSyncEventwhat=" + what + "arg=" + arg + "file_id=" + file_id);
    }

    public int GetAcosListeningPort() {
        return getAcosListeningPort();
    }

    public int GetOrigFile(String fileNameSrc, String fileNameDest) {
        return getOrigFile(fileNameSrc, fileNameDest);
    }

    public String GetSyncString(String fileId) {
        return getSyncString(fileId);
    }

    public void Init() {
        Log.d(Tag, "+Begin@Init");
        initNativeEnv();
        Log.d(Tag, "-End@Init");
    }

    public void SetOnAcosErrorListener(AcosErrorListener errorListener) {
        Log.d(Tag, "***call SetOnAcosErrorListener");
        mOnAcosErrorListener = errorListener;
    }

    public void SetOnAcosEventListener(AcosEventListener eventListener) {
        Log.d(Tag, "***call SetOnAcosEventListener");
        mOnAcosEventListener = eventListener;
    }

    public int StartAcosServer(int port, String ca_path, String cache_path, int flag) {
        // A null brand or model is replaced with an empty string before the native call.
        String factory = Build.BRAND;
        if (factory == null) {
            Log.e("libems", "Factory is empty");
            factory = "";
        }
        String device = Build.MODEL;
        if (device == null) {
            Log.e("libems", "Device is empty");
            device = "";
        }
        String mac = "123456789abc";
        Log.d("libems", "mac=" + mac);
        if (mac == null) {
            Log.e("libems", "Mac is empty");
            mac = "";
        }
        return startAcosServer(factory, device, mac, port, ca_path, cache_path, flag);
    }

    public void StopAcosServer() {
        // The native stop runs on its own thread so the caller doesn't block; its return value is
        // discarded.
        Thread stopThread = new Thread("stopThread") {
            public void run() {
                stopAcosServer();
            }
        };
        stopThread.start();
    }

    public native int checkIsMp4File(String fileName);

    @Override
    protected void finalize() {
        Log.d(Tag, "+Begin@finalize");
        unInitNativeEnv();
        Log.d(Tag, "-End@finalize");
    }

    public native int getAcosListeningPort();

    public String getDecryptString(String fileName) {
        return getOrigString(fileName);
    }

    public native int getOrigFile(String fileNameSrc, String fileNameDest);

    public native String getOrigString(String fileNameSrc);

    public native String getSyncString(String fileId);

    public native int isAcosServerPrepared(int flag);

    public native void setAcosConnectReq(int request);


    private native void initNativeEnv();

    public native int startAcosServer(String factory, String device, String mac, int port, String ca_path, String cache_path, int flag);

    public native int stopAcosServer();

    private native void unInitNativeEnv();
}
