/*
 * The center section: the class from its clazz element, or null.
 */
package com.ai.appframe2.complex.xml.cfg.defaults;

public class Center {
  private Clazz clazz;

  public Clazz getClazz() {
    return clazz;
  }

  public void setClazz(Clazz clazz) {
    this.clazz = clazz;
  }
}
