package com.lanveto.torrent;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daldevik.helper.Logger;

/**
 * Runs on the looper chosen by TorrentAPI and hands each native event to the listener registered
 * under the matching key.
 */
class TorrentEventHandler extends Handler {
    final TorrentAPI owner;
    private TorrentAPI torrent;

    public TorrentEventHandler(TorrentAPI owner, TorrentAPI anInstance, Looper looper) {
        super(looper);
        this.owner = owner;
        this.torrent = anInstance;
    }

    @Override
    public void handleMessage(Message msg) {
        AcosEventListener mAcosEventListener;
        String ListenerKey = "";
        // For arg1 10 the key is the text before the first colon, so "abc:123" gives "abc".
        // Otherwise it is the whole string. A null obj leaves the key unset.
        switch (msg.arg1) {
            case 10:
                ListenerKey = msg.obj.toString().split(":")[0];
                break;
            default:
                if (msg.obj != null) {
                    ListenerKey = msg.obj.toString();
                    break;
                }
                break;
        }
        AcosEventListener listener = (AcosEventListener) this.owner.mOnAcosEventListeners.get(ListenerKey);
        // The what values match the event constants in TorrentAPI. Error and normal events go to
        // the keyed listener. Video events ignore that key: arg1 9 goes to "magnet", arg1 7 goes
        // to "ACOS_VIDEO_EVENT", and other video events are dropped.
        switch (msg.what) {
            case 1:
                if (listener != null) {
                    listener.onEventError(this.torrent, msg.arg1, msg.arg2, msg.obj);
                    return;
                } else {
                    Logger.error("TAG", ListenerKey + " AcosEventHandler OnAcosError == NULL");
                    return;
                }
            case 2:
                if (listener != null) {
                    listener.onEventNotify(this.torrent, msg.arg1, msg.arg2, msg.obj);
                    return;
                } else {
                    Logger.error("TAG", ListenerKey + " AcosEventHandler OnAcosEventNotify == NULL");
                    return;
                }
            case 3:
                if (msg.arg1 == 9) {
                    mAcosEventListener = (AcosEventListener) this.owner.mOnAcosEventListeners.get("magnet");
                    if (mAcosEventListener != null) {
                        mAcosEventListener.onEventNotify(this.torrent, msg.arg1, msg.arg2, msg.obj);
                        return;
                    } else {
                        Logger.error("TAG", ListenerKey + " AcosEventHandler ACOS_VIDEO_EVENT magnet == NULL");
                        return;
                    }
                } else if (msg.arg1 == 7) {
                    mAcosEventListener = (AcosEventListener) this.owner.mOnAcosEventListeners.get("ACOS_VIDEO_EVENT");
                    if (mAcosEventListener != null) {
                        mAcosEventListener.onEventNotify(this.torrent, msg.arg1, msg.arg2, msg.obj);
                        return;
                    } else {
                        Logger.error("TAG", ListenerKey + " AcosEventHandler ACOS_VIDEO_EVENT ACOS_VIDEO_EVENT == NULL");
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
