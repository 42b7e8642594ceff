/*
 * A serializable user view: read-only identity accessors, setters only for the serial id and login
 * time, and a lookup of other values by name.
 */
package com.ai.appframe2.privilege;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A logged-in user.
 */
public interface UserInfoInterface extends Serializable {
  public String getSerialID();

  public void setSerialID(String serialID);

  public String getSessionID();

  public void setLoginTime(Timestamp pTime);

  public long getID();

  public String getCode();

  public String getName();

  public Object get(String name);
}
