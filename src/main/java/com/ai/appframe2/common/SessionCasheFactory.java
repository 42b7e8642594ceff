package com.ai.appframe2.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The data cached for each HTTP session, by session id.
 */
public final class SessionCasheFactory {
  private static final Map CACHES = new ConcurrentHashMap();

  private SessionCasheFactory() {
  }

  /**
   * drops everything cached for the session; an unknown id does nothing
   */
  public static void clear(String sessionId) {
    CACHES.remove(sessionId);
  }
}
