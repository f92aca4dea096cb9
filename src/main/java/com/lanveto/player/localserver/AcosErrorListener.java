package com.lanveto.player.localserver;

/**
 * Acos Error Listener
 */
public interface AcosErrorListener {
  /**
   * post acos error message
   */
  void onAcosError(AcosServer server, int eventType, int eventId, Object fileName);
}
