package com.ai.appframe2.privilege;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;

/**
 * A logged-in user.
 */
public interface UserInfoInterface extends Serializable {
  public String getSerialID();

  public void setSerialID(String serialID);

  public String getIP();

  public void setIP(String aIP);

  public String getSessionID();

  public void setSessionID(String aSessionID);

  public void setLoginFlag(boolean flag) throws Exception;

  public boolean isLogined();

  public long getLogID() throws Exception;

  public void setLogID(long pLogId) throws Exception;

  public Timestamp getLoginTime();

  public void setLoginTime(Timestamp pTime);

  public long getID();

  public void setID(long Id) throws Exception;

  public long getDomainId();

  public void setDomainId(long domainID);

  public long getOrgId();

  public void setOrgId(long orgId);

  public String getCode();

  public void setCode(String code) throws Exception;

  public String getName();

  public void setName(String name);

  public String getOrgName() throws Exception;

  public void setOrgName(String org_name) throws Exception;

  public void setMultiLogin(boolean flag);

  public boolean isMultiLogin();

  public void setAllowChPassword(boolean flag);

  public boolean isAllowChPassword();

  public void set(String pName, Object pObj);

  public Object get(String name);

  public Map getAttrs();
}
