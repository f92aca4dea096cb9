package com.lanveto.player.localserver;

/**
 * Creates the instance when the class loads, so getInstance normally finds it already set.
 */
class LocalServerHolder {
  /**
   * Static reference for LocalServerManager
   */
  static LocalServerManager instance = new LocalServerManager();

}
