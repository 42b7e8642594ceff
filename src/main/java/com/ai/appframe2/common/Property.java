package com.ai.appframe2.common;

/**
 * An attribute of a business object.
 */
public interface Property {
  public String getName();

  public String getMapingColName();

  /** "VIRTUAL" means not stored */
  public String getType();

  /** true when the name differs from the column */
  public boolean hasAlias();

  /** null when the attribute is no foreign key */
  public String getRelationObjectTypeName();

  public String getRelationCondition();

  /** items "fkAttr;alias" */
  public String[] getDisplayColNames();

  /** the java type name, e.g. String, Long, Timestamp */
  public String getJavaDataType();
}
