package com.ai.appframe2.privilege;

import java.util.List;

/**
 * The registry of logged-in users; com.ai.frame.loginmgr.AbstractUserManagerImpl implements it.
 */
public interface UserManager {
  public List getUserMenuNodeList(String pStaffCode, String pFuncType, long domainId) throws Exception;
}
