/*
 * Config bean filled by the XML loader. Properties are kept in the order added, and getProperties
 * returns a new array on each call.
 */
package com.ai.appframe2.complex.xml.cfg.defaults;

import java.util.ArrayList;
import java.util.List;

/**
 * A class name with its properties.
 */
public class Clazz {
  private String name;
  private List list = new ArrayList();

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void addProperty(Property property) {
    list.add(property);
  }

  public Property[] getProperties() {
    return (Property[]) list.toArray(new Property[0]);
  }
}
