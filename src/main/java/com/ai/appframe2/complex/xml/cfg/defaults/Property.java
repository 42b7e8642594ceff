/*
 * Holds a name string and a value string, read and written through plain getters and setters with
 * no checks.
 */
package com.ai.appframe2.complex.xml.cfg.defaults;

public class Property {
  private String name;
  private String value;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
