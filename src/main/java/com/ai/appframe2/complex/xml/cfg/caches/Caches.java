package com.ai.appframe2.complex.xml.cfg.caches;

import java.util.ArrayList;
import java.util.List;

/**
 * The caches config: a list of cache entries.
 */
public class Caches {
  private List list = new ArrayList();

  public void addCache(Cache cache) {
    list.add(cache);
  }

  public Cache[] getCaches() {
    return (Cache[]) list.toArray(new Cache[0]);
  }
}
