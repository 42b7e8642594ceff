/*
 * Holds one BO attribute as values set once by the constructor and read through the Property
 * getters; there are no setters.
 */
package com.ai.appframe2.bo;

import com.ai.appframe2.common.Property;

/**
 * A BO attribute read from a BO file: an &lt;attr&gt; element.
 */
public class PropertyImpl implements Property {
  private String name;
  private String mapingColName;
  private String type;
  private String javaDataType;
  private String relationObjectTypeName;
  private String relationCondition;
  private String[] displayColNames;

  public PropertyImpl(String name, String mapingColName, String type, String javaDataType,
                      String relationObjectTypeName, String relationCondition, String[] displayColNames) {
    this.name = name;
    this.mapingColName = mapingColName;
    this.type = type;
    this.javaDataType = javaDataType;
    this.relationObjectTypeName = relationObjectTypeName;
    this.relationCondition = relationCondition;
    this.displayColNames = displayColNames;
  }

  public String getName() {
    return name;
  }

  public String getMapingColName() {
    return mapingColName;
  }

  public String getType() {
    return type;
  }

  /**
   * Compared ignoring case, so name staff_id with column STAFF_ID has no alias. The factory
   * defaults the column to the name, so an attr without a column never has one.
   */
  public boolean hasAlias() {
    return !name.equalsIgnoreCase(mapingColName);
  }

  public String getRelationObjectTypeName() {
    return relationObjectTypeName;
  }

  public String getRelationCondition() {
    return relationCondition;
  }

  /**
   * Returns the array itself, not a copy.
   */
  public String[] getDisplayColNames() {
    return displayColNames;
  }

  public String getJavaDataType() {
    return javaDataType;
  }
}
