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
   * drops every value set for the session; an unknown id does nothing
   */
  public static void clear(String sessionId) {
    CACHES.remove(sessionId);
  }
}
