/*
 * Turns queued native torrent events into listener calls on the handler's looper thread. It first
 * derives a lookup key from the message payload, then picks the callback by event kind. Error and
 * normal events go to the listener under that key, while video events go to listeners under fixed
 * keys chosen by the first code.
 */
package com.lanveto.torrent;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daldevik.helper.Logger;

class TorrentEventHandler extends Handler {
    /**
     * The TorrentAPI constructor passes itself as both owner and api, so the map read and the
     * instance handed to listeners are the same object.
     */
    final TorrentAPI owner;
    private TorrentAPI api;

    public TorrentEventHandler(TorrentAPI owner, TorrentAPI api, Looper looper) {
        super(looper);
        this.owner = owner;
        this.api = api;
    }

    @Override
    public void handleMessage(Message msg) {
        AcosEventListener videoListener;
        String listenerKey = "";
        switch (msg.arg1) {
            // Code 10 payloads carry a suffix after a colon and must not be null; for example,
            // "abc:3" looks up "abc".
            case 10:
                listenerKey = msg.obj.toString().split(":")[0];
                break;
            default:
                // A null payload leaves the key at its initial value.
                if (msg.obj != null) {
                    listenerKey = msg.obj.toString();
                    break;
                }
                break;
        }
        AcosEventListener listener = this.owner.mOnAcosEventListeners.get(listenerKey);
        switch (msg.what) {
            case TorrentAPI.ACOS_ERROR_EVENT:
                if (listener != null) {
                    listener.onEventError(this.api, msg.arg1, msg.arg2, msg.obj);
                    return;
                } else {
                    Logger.error("TAG", listenerKey + " AcosEventHandler OnAcosError == NULL");
                    return;
                }
            case TorrentAPI.ACOS_NORMAL_EVENT:
                if (listener != null) {
                    listener.onEventNotify(this.api, msg.arg1, msg.arg2, msg.obj);
                    return;
                } else {
                    Logger.error("TAG", listenerKey + " AcosEventHandler OnAcosEventNotify == NULL");
                    return;
                }
            case TorrentAPI.ACOS_VIDEO_EVENT:
                // Video events ignore the derived key: code 9 goes to the listener under "magnet",
                // code 7 to the one under "ACOS_VIDEO_EVENT", and any other code is dropped
                // without a log.
                if (msg.arg1 == 9) {
                    videoListener = this.owner.mOnAcosEventListeners.get("magnet");
                    if (videoListener != null) {
                        videoListener.onEventNotify(this.api, msg.arg1, msg.arg2, msg.obj);
                        return;
                    } else {
                        Logger.error("TAG", listenerKey + " AcosEventHandler ACOS_VIDEO_EVENT magnet == NULL");
                        return;
                    }
                } else if (msg.arg1 == 7) {
                    videoListener = this.owner.mOnAcosEventListeners.get("ACOS_VIDEO_EVENT");
                    if (videoListener != null) {
                        videoListener.onEventNotify(this.api, msg.arg1, msg.arg2, msg.obj);
                        return;
                    } else {
                        Logger.error("TAG", listenerKey + " AcosEventHandler ACOS_VIDEO_EVENT ACOS_VIDEO_EVENT == NULL");
                        return;
                    }
                } else {
                    return;
                }
            default:
                Logger.debug("AcosTorrentAPI", "Unkown Msg:msg.what=" + msg.what + "msg.arg1=" + msg.arg1);
                return;
        }
    }
}
