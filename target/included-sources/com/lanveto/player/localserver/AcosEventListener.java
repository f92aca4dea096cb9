package com.lanveto.player.localserver;

/**
 * Acos Event Listener
 */
public interface AcosEventListener {
  /**
   * post acos events
   */
  void onAcosEvent(AcosServer server, int eventType, int eventId, Object url);
}
