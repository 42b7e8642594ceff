/*
 * Config bean for one dao, holding only the id attribute read from its element.
 */
package com.ai.appframe2.complex.xml.cfg.daos;

public class Dao {
  private String id;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }
}
