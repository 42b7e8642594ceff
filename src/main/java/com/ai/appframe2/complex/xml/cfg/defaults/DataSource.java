/*
 * Pools are kept in the order of their pool elements, and getPools returns them as a new array.
 */
package com.ai.appframe2.complex.xml.cfg.defaults;

import java.util.ArrayList;
import java.util.List;

/**
 * The datasource section: its pools.
 */
public class DataSource {
  private List list = new ArrayList();

  public void addPool(Pool pool) {
    list.add(pool);
  }

  public Pool[] getPools() {
    return (Pool[]) list.toArray(new Pool[0]);
  }
}
