/*
 * Process-wide singleton that passes download and stream commands to the torrent engine and
 * coordinates two consumer groups, player and download, through BtPlayerDownloadCall callbacks
 * kept in lists keyed by type. Registering a callback or ending a stream in uninitTorrent fires
 * onPrepareStart on one or both groups, and notifyPaused/notifyResumed toggle the shared paused
 * flag that decides which group is told to start. Download commands go straight to TorrentAPI;
 * stopDownload turns an exception into -1, and the two listener-registering start methods discard
 * any Throwable. Deferred work is queued with enqueue and drained in FIFO order by runPending.
 */
package com.lanveto.download.dialog;

import android.text.TextUtils;

import com.lanveto.torrent.AcosEventListener;
import com.lanveto.torrent.TorrentAPI;
import com.lanveto.util.AppGlobals;
import com.daldevik.helper.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class BtDownloadManager {

    /**
     * Map keys and type arguments understood by registerCallback, uninitTorrent and
     * notifyPrepareStart; a callback registered under any other string is stored but never
     * notified.
     */
    public static String playerKey = "player";
    public static String downloadKey = "download";

    private TorrentAPI torrentApi;

    private volatile boolean started = false;
    /**
     * Set by notifyPaused and cleared by notifyResumed. While it is true, registering a player
     * callback fires no onPrepareStart, and uninitTorrent sends its extra start signal to the
     * download group instead of the player group.
     */
    private volatile boolean paused = false;
    /**
     * FIFO of deferred tasks: enqueue appends and runPending drains.
     */
    private Queue<Runnable> pendingTasks = new LinkedList<>();
    private static BtDownloadManager instance = new BtDownloadManager();
    /**
     * Public monitor that uninitTorrent holds in addition to the instance monitor, so outside code
     * can serialize with it by synchronizing on the same object.
     */
    public final Object lock = new Object();

    // 以类型（player / download）为key
    private Map<String,List<BtPlayerDownloadCall>> callbacks;
    private BtDownloadManager() {
        torrentApi = TorrentAPI.getInstance();
        callbacks = new LinkedHashMap<>();
    }

    public static BtDownloadManager getInstance() {
        return instance;
    }

    /**
     * Asks the engine to switch which file inside the torrent identified by hashcode is
     * downloaded, returning the engine's int result unchanged.
     */
    public int changeChildDownload(String hashcode,String index){
        Logger.debug("AcosTorrentAPI", "changeChildDownLoad : "+hashcode+" : "+index);
        return torrentApi.setDownloadfileIndex(hashcode, index);
    }


    /**
     * Null is rejected because runPending treats a null poll as an empty queue; a stored null
     * would end draining early and strand the tasks behind it.
     */
    public void enqueue(Runnable runnable) {
        if (runnable != null)
            pendingTasks.add(runnable);
    }

    /**
     * Removes the listener stored under the decimal text of hashcode.hashCode(), e.g. "abc"
     * becomes key "96354", which is not the raw-hash key that startTaskDownload registers;
     * removeListener handles that one.
     */
    public void removeListenerHashed(String hashcode ) {
        torrentApi.removeAcosEventListener(String.valueOf(hashcode.hashCode()));
    }

    /**
     * The first registration of a type creates its list. The contains check then keeps one entry
     * per call object, so registering the same call again changes nothing but still re-fires the
     * start signal.
     */
    public void registerCallback(String type, BtPlayerDownloadCall call) {
        Logger.info("BtDownloadTask", "registerIBtPlayerDownloadCall:" + type);
        List<BtPlayerDownloadCall> list ;
        if(!callbacks.containsKey(type)){
            list = new ArrayList<>();
            list.add(call);
           callbacks.put(type,list);
       }else{
            list = callbacks.get(type);
       }
        if(!list.contains(call)){
            list.add(call);
        }

        // onPrepareStart goes to every callback of the type, not only the one just added. Player
        // callbacks get it only when not paused; download callbacks always get it.
        if (TextUtils.equals(type,playerKey)){
            if(!paused)
                notifyPrepareStart(playerKey);
        }else if (TextUtils.equals(type,downloadKey)) {
            notifyPrepareStart(downloadKey);
        }
    }

    /**
     * Registers the listener under the fixed key "magnet" and points the engine's torrent save
     * path at the BT directory before starting, so the path is in place when the download begins.
     * Any Throwable is discarded, and the caller gets no result.
     */
    public void startMagnetDownload(String hash , AcosEventListener listener){
        try {
           torrentApi.registOnAcosEventListener("magnet", listener);
            torrentApi.setSaveTorrentpath(DownloadUtil.getBtDirectory(AppGlobals.getAppContext()));
            torrentApi.startDownload(hash);
        }catch (Throwable e){
        }
    }


    /**
     * Stops the stream when hashcode is non-null, clears started, then signals. Traced cases: not
     * paused with type download notifies player then download; not paused with type player
     * notifies player only; paused with type player notifies download then player; paused with
     * type download notifies download only.
     */
    public synchronized void uninitTorrent(String type, String hashcode, int fileIndex) {
        synchronized (lock) {
            Logger.info("BtDownloadTask", "++++++unInitTorrentAPI start++++++++" + type);
                if (null != hashcode) {
                    torrentApi.StopStream(hashcode, fileIndex);
                }
            Logger.info("BtDownloadTask", "++++++unInitTorrentAPI end++++++++" + type);
            started = false;
            if(!paused ) {
                if (TextUtils.equals(type,downloadKey))
                    notifyPrepareStart(playerKey);
            }else{
                if (TextUtils.equals(type,playerKey))
                    notifyPrepareStart(downloadKey);
            }
            // The caller's own type is always notified last, after any cross-group signal above.
            notifyPrepareStart(type);

        }
    }
    /**
     * Registers the listener under the raw hashcode key, starts the engine with the url, then
     * selects fileindex. Any Throwable from these steps is discarded, so a failure partway leaves
     * the earlier steps in effect.
     */
    public void startTaskDownload(String url, String path, AcosEventListener listener ,String fileindex ,String hashcode){
        try {
            torrentApi.registOnAcosEventListener(hashcode, listener);
            startDownload(url);
            torrentApi.setDownloadfileIndex(hashcode,fileindex);
        }catch (Throwable e){
        }
    }

    /**
     * Runs the tasks on the calling thread; a task enqueued while draining is picked up in the
     * same loop, since polling continues until the queue is empty.
     */
    public void runPending() {
        for (; ; ) {
            Runnable runnable = pendingTasks.poll();
            if (runnable == null)
                return;

            runnable.run();
        }
    }

    public void removeListener(String hashcode ) {
        torrentApi.removeAcosEventListener(hashcode);
    }

    /**
     * Does nothing when the type or the call is absent. An emptied list stays in the map, and
     * notify methods treat it as having no callbacks.
     */
    public void unregisterCallback(String type, BtPlayerDownloadCall call) {
        Logger.info("BtDownloadTask", "unRegisterIBtPlayerDownloadCall:" + type);
        if( callbacks.containsKey(type)){
           List<BtPlayerDownloadCall> list =  callbacks.get(type);
           if(null!=list && list.contains(call)){
               list.remove(call);
           }
        }
    }


    /**
     * Returns the engine's result, or -1 when the engine throws an Exception.
     */
    public int stopDownload(String hashcode){
        Logger.debug("AcosTorrentAPI", "stopDownload : "+hashcode);
        try {
            return torrentApi.stopDownload(hashcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Clears paused before notifying, and only the player group receives onResumed; null entries
     * are skipped.
     */
    public void notifyResumed() {
        paused = false;
        List<BtPlayerDownloadCall> list = callbacks.get(playerKey);
        if(!CollectionUtils.isEmpty(list)){
            for (BtPlayerDownloadCall call : list) {
                if (call != null)
                    call.onResumed();
            }
        }
    }

    /**
     * Passes its argument straight to the engine; startTaskDownload calls this with a url, so the
     * parameter holds whatever the caller gives.
     */
    public  int startDownload(String hashcode){

        Logger.debug("AcosTorrentAPI", "startDownload : "+hashcode);

        return torrentApi.startDownload(hashcode);
    }


    /**
     * Sets paused before notifying so that registrations made from inside onPaused already see the
     * paused state; only player callbacks are told.
     */
    public void notifyPaused() {
        paused = true;
        List<BtPlayerDownloadCall> list = callbacks.get(playerKey);
        if(!CollectionUtils.isEmpty(list)){
            for (BtPlayerDownloadCall call : list) {
                if (call != null)
                    call.onPaused();
            }
        }
    }



    /**
     * Null or empty types and unknown types do nothing. For player, a missing or empty list is
     * only logged; in both groups null entries are skipped.
     */
    public void notifyPrepareStart(String type) {
        if(TextUtils.isEmpty(type))
            return;

        if (TextUtils.equals(type, playerKey)) {
            List<BtPlayerDownloadCall> list = callbacks.get(playerKey);
            if (CollectionUtils.isEmpty(list)) {
                Logger.error("BtPlayDownloadDispatcher", "sendPrepareStartBtTaskEvent mIBtPlayerDownloadCalls NULL");
            } else {
                for (BtPlayerDownloadCall call : list) {
                    if (call == null) {
                        Logger.error("BtPlayDownloadDispatcher", "sendPrepareStartBtTaskEvent IBtPlayerDownloadCall NULL");
                        continue;
                    }
                    Logger.error("BtPlayDownloadDispatcher", "sendPrepareStartBtTaskEvent onPrepareStartBtTask");
                    call.onPrepareStart();
                }
            }
        } else if (TextUtils.equals(type, downloadKey)) {
            List<BtPlayerDownloadCall> list = callbacks.get(downloadKey);
            if (!CollectionUtils.isEmpty(list)) {
                for (BtPlayerDownloadCall call : list) {
                    if (call != null)
                    call.onPrepareStart();
                }
            }
        }
    }


}
