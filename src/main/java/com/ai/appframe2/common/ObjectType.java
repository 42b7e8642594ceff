package com.ai.appframe2.common;

import java.util.Map;

/**
 * The metadata of a business object (BO).
 */
public interface ObjectType {
  /** "table" for a table BO; anything else is a custom-query BO */
  public String getMapingEntyType();

  /** the table name, or the BO's SQL for a custom query */
  public String getMapingEnty();

  public String getFullName();

  /** may be null */
  public String getDataFilter();

  /** null for an unknown name */
  public Property getProperty(String name);

  /** attribute name -> Property */
  public Map getProperties();

  /** key attribute name -> Property */
  public Map getKeyProperties();
}
