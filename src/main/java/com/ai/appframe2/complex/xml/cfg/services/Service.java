/*
 * Holds one service entry: an id, a type that starts as an empty string rather than null, and its
 * properties in the order addProperty received them.
 */
package com.ai.appframe2.complex.xml.cfg.services;

import java.util.ArrayList;
import java.util.List;

import com.ai.appframe2.complex.xml.cfg.defaults.Property;

public class Service {
  private String id;
  private String type = "";
  private List list = new ArrayList();

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void addProperty(Property property) {
    list.add(property);
  }

  /**
   * Builds a new array on each call, so changing the returned array leaves the stored list
   * unchanged.
   */
  public Property[] getPropertys() {
    return (Property[]) list.toArray(new Property[0]);
  }
}
