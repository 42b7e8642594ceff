package com.ai.appframe2.privilege;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The registry of logged-in users; com.ai.frame.loginmgr.AbstractUserManagerImpl implements it.
 */
public interface UserManager {
  public UserInfoInterface[] getLogedUsers() throws Exception;

  public UserInfoInterface getLogedUsersBySerialID(String pSerialID) throws Exception;

  public UserInfoInterface getLogedUsersBySessionID(String pSessionID) throws Exception;

  public void addFaultTime(String pUserKey);

  public int getFaultTime(String pUserKey);

  public void clearFaultTime(String pUserKey);

  public String getUserMenuXml(String pStaffCode, String pFuncType, long domainId) throws Exception;

  public void loginOut(UserInfoInterface pUser) throws LoginException;

  public void loginOut(String pSessionID) throws LoginException;

  public String getMainWebPageUrl() throws Exception;

  public void setLogined(UserInfoInterface pUser) throws Exception;

  public boolean isLoginedUser(String pStaffCode);

  public UserInfoInterface getGuestUser() throws Exception;

  public void login(UserInfoInterface pUser) throws Exception;

  public void changePassword(String pUserCode, String pOldPass, String pNewPass) throws Exception;

  public UserInfoInterface loginIn(String pUserCode, String pPassWord, long domainId, int curLoginNum,
      HttpServletRequest req) throws Exception;

  public List getUserMenuNodeList(String pStaffCode, String pFuncType, long domainId) throws Exception;

  public UserInfoInterface loginInNoCertify(String pUserCode, String pPassWord, long domainId, int curLoginNum,
      HttpServletRequest req) throws Exception;
}
