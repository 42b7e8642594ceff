package com.ai.appframe2.complex.xml.cfg.defaults;

/**
 * Another framework XML file whose services and daos are merged.
 */
public class Include {
  private String file;

  public String getFile() {
    return file;
  }

  public void setFile(String file) {
    this.file = file;
  }
}
