/*
 * Holds the metadata of one BO type as parsed by ObjectTypeFactoryImpl: fixed strings from the bo
 * element and two attribute maps, one with all attributes in insertion order and one with the key
 * attributes alone.
 */
package com.ai.appframe2.bo;

import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.Property;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A BO type read from a BO file: the &lt;bo&gt; element and its attributes.
 */
public class ObjectTypeImpl implements ObjectType {
  private String fullName;
  private String mapingEnty;
  private String mapingEntyType;
  private String dataFilter;
  private Map properties = new LinkedHashMap();
  private Map keyProperties = new HashMap();

  public ObjectTypeImpl(String fullName, String mapingEnty, String mapingEntyType, String dataFilter) {
    this.fullName = fullName;
    this.mapingEnty = mapingEnty;
    this.mapingEntyType = mapingEntyType;
    this.dataFilter = dataFilter;
  }

  /**
   * A second property with the same name replaces the first in its old position. If the new one is
   * not a key, an earlier key entry under that name stays in keyProperties.
   */
  public void addProperty(Property property, boolean isKey) {
    properties.put(property.getName(), property);
    if (isKey) {
      keyProperties.put(property.getName(), property);
    }
  }

  public String getMapingEntyType() {
    return mapingEntyType;
  }

  public String getMapingEnty() {
    return mapingEnty;
  }

  public String getFullName() {
    return fullName;
  }

  public String getDataFilter() {
    return dataFilter;
  }

  public Property getProperty(String name) {
    return (Property) properties.get(name);
  }

  /**
   * Returns the live map, so changes made by a caller alter this type for everyone holding the
   * cached instance.
   */
  public Map getProperties() {
    return properties;
  }

  public Map getKeyProperties() {
    return keyProperties;
  }
}
