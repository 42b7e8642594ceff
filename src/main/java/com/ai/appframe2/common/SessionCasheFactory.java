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
   * the cache of the session, created on first use
   */
  public static synchronized Map getSessionCache(String sessionId) {
    Map cache = (Map) CACHES.get(sessionId);
    if (cache == null) {
      cache = new ConcurrentHashMap();
      CACHES.put(sessionId, cache);
    }
    return cache;
  }

  /**
   * drops everything cached for the session; an unknown id does nothing
   */
  public static void clear(String sessionId) {
    CACHES.remove(sessionId);
  }
}
