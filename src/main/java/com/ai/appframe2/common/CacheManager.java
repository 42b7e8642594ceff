package com.ai.appframe2.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The named in-memory maps of this server (SessionManager.getCacheManager()).
 */
public class CacheManager {
  private final Map maps = new ConcurrentHashMap();

  /**
   * the same live thread-safe map for the same name, created on first use
   */
  public Map getMap(String name) {
    Map map = (Map) maps.get(name);
    if (map == null) {
      synchronized (maps) {
        map = (Map) maps.get(name);
        if (map == null) {
          map = new ConcurrentHashMap();
          maps.put(name, map);
        }
      }
    }
    return map;
  }
}
