package com.ai.appframe2.common;

import java.util.Map;

/**
 * One row of business object data with its state flags.
 */
public interface DataContainerInterface {
  public ObjectType getObjectType();

  /** the mapped table, or the name set by replaceTableName */
  public String fetchTableName();

  public void replaceTableName(String tableName);

  public boolean isNew();

  public boolean isDeleted();

  public boolean isModified();

  /** clears the new, modified and deleted flags */
  public void setStsToOld();

  /** the set attributes and their values */
  public Map getProperties();

  /** the java type name of the attribute */
  public String getPropertyType(String name);

  /** sets a loaded value under exactly this name */
  public void initPropertyNoUpperCase(String name, Object value);
}
