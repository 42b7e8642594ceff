package com.ai.appframe2.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The values filled in automatically for each HTTP session, by session id.
 */
public final class AutosetCacheFactory {
  private static final Map CACHES = new ConcurrentHashMap();

  private AutosetCacheFactory() {
  }

  /**
   * the auto-set values of the session, created on first use
   */
  public static synchronized Map getAutosetCache(String sessionId) {
    Map cache = (Map) CACHES.get(sessionId);
    if (cache == null) {
      cache = new ConcurrentHashMap();
      CACHES.put(sessionId, cache);
    }
    return cache;
  }

  /**
   * drops every value set for the session; an unknown id does nothing
   */
  public static void clear(String sessionId) {
    CACHES.remove(sessionId);
  }
}
