package com.lanveto.player.localserver;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Delivers server events to the listeners on the looper thread. Both server references are the
 * same instance when built by AcosServer.
 */
class AcosHandler extends Handler {

  final AcosServer server;
  private AcosServer serverRef;

  public AcosHandler(AcosServer server, AcosServer serverRef, Looper looper) {
    super(looper);
    this.server = server;
    this.serverRef = serverRef;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      // error event
      case 1:
        if (server.mOnAcosErrorListener != null) {
          server.mOnAcosErrorListener.onAcosError(serverRef, msg.arg1, msg.arg2, msg.obj);
        }
        break;
      // normal event
      case 2:
        if (server.mOnAcosEventListener != null) {
          server.mOnAcosEventListener.onAcosEvent(serverRef, msg.arg1, msg.arg2, msg.obj);
        }
        break;
      // Any other code, 3 included, is only logged.
      default:
        Log.d("AcosServer", "Unkown Msg:msg.what=" + msg.what + "msg.arg1=" + msg.arg1);
        break;
    }
  }
}
