package com.ai.appframe2.common;

/**
 * Hands out the business object types by full name.
 */
public interface ObjectTypeFactory {
  /** the BO type, or null when it is unknown */
  public ObjectType getInstance(String fullName) throws Exception;
}
