package com.ai.appframe2.complex.xml.cfg.defaults;

/**
 * One connection pool of the datasource section.
 */
public class Pool extends Clazz {
  private String primary;

  public String getPrimary() {
    return primary;
  }

  public void setPrimary(String primary) {
    this.primary = primary;
  }
}
