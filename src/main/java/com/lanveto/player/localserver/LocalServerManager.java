/*
 * Process-wide owner of one AcosServer: init builds it once, startServer launches it on a
 * remembered or default port and records the result, and getPort reports the live or last known
 * port. The calls need that order. Without init, startServer returns -1 and getPort returns -1 as
 * well.
 */
package com.lanveto.player.localserver;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanveto.download.dialog.DownloadUtil;
import com.daldevik.helper.Logger;

import java.io.File;

public class LocalServerManager {

  private AcosServer acosServer = null;
  private int startMode = 1;
  private int cachedPort = -1;

  LocalServerManager() {
  }

  /**
   * LocalServerHolder creates the instance when it loads, so the locked branch runs only if that
   * field has been set to null.
   */
  public static LocalServerManager getInstance() {
    if (LocalServerHolder.instance == null) {
      synchronized (LocalServerManager.class) {
        if (LocalServerHolder.instance == null) {
          LocalServerHolder.instance = new LocalServerManager();
        }
      }
    }
    return LocalServerHolder.instance;
  }

  public void init(Context context) {
    if (!AcosServer.IS_LIBRARY_LOAD_OK) {
      Logger.warn("acosServer", "IS_LIBRARY_LOAD_OK = false");
      return;
    }

    if (acosServer == null) {
      acosServer = new AcosServer();
      acosServer.Init();
    }
  }

  public int getPort() {
    int port = 0;
    if (acosServer != null) {
      port = acosServer.GetAcosListeningPort();
    }
    Logger.debug("EmsServerUtils", "getLocalServerPort port = " + port + "; cache emsPort = " + cachedPort);

    // A native port below 1 falls back to cachedPort. For example, a native 0 with a cached 19090
    // gives 19090.
    return port < 1 ? cachedPort : port;
  }


  public int startServer(Context context) {
    cachedPort = -1;
    if (acosServer != null) {
      SharedPreferences sp = context.getSharedPreferences("acos_player_ems_sp", Context.MODE_PRIVATE);
      int port = sp.getInt("ACOS_PORT", 0);
      // A saved port outside 10000 to 65534, including the 0 default for a missing key, gives way
      // to 19090.
      if (port < 10000 || port > 65534) {
        Logger.debug("EmsServerUtils", "NOT found the ems port yet.");
        //not found the random port, startup with default port.
        port = 19090;
      }
      String folder = DownloadUtil.getDefaultDirectory(context);
      Logger.debug("EmsServerUtils", "startEmsServer,downloadFolder = " + folder);
      File file = new File(folder);
      if (!file.exists()) {
        file.mkdirs();
      }

      int retPort = acosServer.StartAcosServer(port, context.getCacheDir().getAbsolutePath(), folder, startMode);
      Logger.debug("EmsServerUtils", "startEmsServerretPort = " + retPort);
      if (retPort < 0) {
        Logger.debug("EmsServerUtils", "startEmsServer failed,port=" + port);
        cachedPort = -1;
      } else {
        // Only ports strictly between 10000 and 65534 are saved for the next start, but any
        // non-negative port is still returned. For example, 8080 is returned but not stored.
        if (retPort > 10000 && retPort < 65534) {
          SharedPreferences.Editor edit = sp.edit();
          edit.putInt("ACOS_PORT", retPort);
          edit.commit();
          Logger.debug("EmsServerUtils", "to cache the port to config file.");
        }
        cachedPort = retPort;
      }

    } else {
      Logger.debug("EmsServerUtils", "emsserver is null, please init first");
    }

    return cachedPort;
  }

  public void stopServer() {
    if (acosServer != null) {
      acosServer.stopAcosServer();
    }
  }

}
