package com.lanveto.player.localserver;

/**
 * Acos Error Listener
 */
public interface AcosErrorListener {
  /**
   * post acos error message
   */
  void onAcosError(AcosServer server, int event_type, int event_id, Object file_name);
}
