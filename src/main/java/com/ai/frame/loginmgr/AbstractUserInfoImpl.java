/*
 * Keeps a user's login attributes (serial id, IP, session id, login flag, log id, login time,
 * account id, domain, org, code, name and two permission flags) as entries of one concurrent map,
 * keyed by the S_ constants. Typed getters read the raw entry and either cast it to String or
 * convert it through DataType to a Boolean, Long or Timestamp. Setters box primitives and write
 * through setPrivateAttr. The public set/get/getAttrs methods reach the same map, so extra keys
 * can be added and any key can be read by name.
 */
package com.ai.frame.loginmgr;

import EDU.oswego.cs.dl.util.concurrent.ConcurrentHashMap;

import com.ai.appframe2.common.DataType;
import com.ai.appframe2.privilege.UserInfoInterface;

import java.sql.Timestamp;
import java.util.Map;

public abstract class AbstractUserInfoImpl implements UserInfoInterface {
  /**
   * Each typed accessor reads and writes the map under one of these keys, so set or get with the
   * same string reaches the same entry.
   */
  public static final String S_SessionId = "SESSION_ID";
  public static final String S_SerialId = "SERIAL_ID";
  public static final String S_IP = "IP";
  public static final String S_LoginInTime = "LOGIN_TIME";
  public static final String S_LogId = "LOG_ID";
  public static final String S_IsLogin = "IS_LOGIN";
  public static final String S_ID = "ID";
  public static final String S_Code = "CODE";
  public static final String S_Name = "NAME";
  public static final String S_DomainId = "DOMAIN_ID";
  public static final String S_OrgName = "ORG_NAME";
  public static final String S_OrgId = "ORG_ID";
  public static final String S_MultiLogin = "MULTILOGIN";
  public static final String S_AllowChPassword = "ALLOWCHPASSWORD";
  // 将数据存入到一个hashMap中供以后使用，这样做是方便扩展
  protected Map attrHashMap = new ConcurrentHashMap();

  public AbstractUserInfoImpl() {
  }

  /**
   * 获取用户在系统中的流水号(具体生成方法参见AbstractUserManagerImpl)
   */
  public String getSerialID() {
    // The value is cast to String, so a non-String value stored under SERIAL_ID through set()
    // makes this getter throw ClassCastException.
    return (String) getPrivateAttr(S_SerialId);
  }

  /**
   * 将系统用户流水号写入到系统(具体写和删方法参见类AbstractUserManagerImpl)<br>
   * 注意: 用户在进行登录处理时必将其写入系统
   * 
   * @param serialID -
   *          流水号
   */
  public void setSerialID(String serialID) {
    // setPrivateAttr throws only for a null name, and the name here is a constant, so the catch
    // only prints an error raised by the map's put; the caller never sees a failure.
    try {
      setPrivateAttr(S_SerialId, serialID);
    }
    catch (Exception e) {
      // 理论上不应发生
      e.printStackTrace();
    }
  }

  /**
   * 获取登陆用户的IP地址
   */
  public String getIP() {
    return (String) getPrivateAttr(S_IP);
  }

  /**
   * 设置用户登陆IP地址，结果写入到UserInfo中
   * 
   * @param aIP
   */
  public void setIP(String aIP) {
    try {
      setPrivateAttr(S_IP, aIP);
    }
    catch (Exception e) {
      // 理论上不应发生
      e.printStackTrace();
    }
  }

  /**
   * 设置用户登录状态
   * 
   * @param flag -
   *          true:已经登录; false:未登录
   */
  public void setLoginFlag(boolean flag) throws Exception {
    try {
      // The flag is stored as a Boolean object, and isLogined reads it back through DataType
      // conversion.
      setPrivateAttr(S_IsLogin, new Boolean(flag));
    }
    catch (Exception e) {
      // 理论上不应发生
      e.printStackTrace();
    }
  }

  /**
   * 用户是否已经登陆
   * 
   * @return true: 已登陆; false: 未登陆
   */
  public boolean isLogined() {
    // The stored object is converted by DataType.transfer to a Boolean and then unwrapped;
    // DataType decides the result when the flag was never set.
    return DataType.getAsBoolean(DataType.transfer(getPrivateAttr(S_IsLogin), "Boolean"));
  }

  /**
   * 获取登陆用户Session ID , 此Session ID和请求<br>
   * HttpServletRequest中的Session ID一致
   */
  public String getSessionID() {
    return (String) getPrivateAttr(S_SessionId);
  }

  /**
   * 设置登陆用户Session ID , 此Session ID和请求<br>
   * HttpServletRequest中的Session ID一致
   * 
   * @param aSessionID -
   *          请求HttpServletRequest中的Session ID
   */
  public void setSessionID(String aSessionID) {
    try {
      setPrivateAttr(S_SessionId, aSessionID);
    }
    catch (Exception e) {
      // 理论上不应发生
      e.printStackTrace();
    }
  }

  /**
   * 获取系统流水号
   */
  public long getLogID() throws Exception {
    // Same conversion path as isLogined, but to a Long, so the stored Long from setLogID comes
    // back as a primitive.
    return DataType.getAsLong(DataType.transfer(getPrivateAttr(S_LogId), "Long"));
  }

  /**
   * 设置系统流水号
   */
  public void setLogID(long pLogId) throws Exception {
    try {
      setPrivateAttr(S_LogId, new Long(pLogId));
    }
    catch (Exception e) {
      // 理论上不应发生
      e.printStackTrace();
    }
  }

  /**
   * 获取用户登陆时间
   */
  public Timestamp getLoginTime() {
    return DataType.getAsDateTime(DataType.transfer(getPrivateAttr(S_LoginInTime),
        "DateTime"));
  }

  /**
   * 设定登录时间
   */
  public void setLoginTime(Timestamp pTime) {
    // Unlike most setters here, there is no try/catch, so an exception from setPrivateAttr reaches
    // the caller; AbstractUserManagerImpl.setLogined calls this right after registering the user.
    setPrivateAttr(S_LoginInTime, pTime);
  }

  /**
   * 获取用户帐号ID
   */
  public long getID() {
    return DataType.getAsLong(DataType.transfer(getPrivateAttr(S_ID), "Long"));
  }

  /**
   * 设定用户帐号ID
   */
  public void setID(long Id) throws Exception {
    // Exceptions are not caught here; they propagate through the declared throws clause.
    setPrivateAttr(S_ID, new Long(Id));
  }

  /**
   * 获取用户所在地区的ID
   */
  public long getDomainId() {
    return DataType.getAsLong(DataType.transfer(getPrivateAttr(S_DomainId), "Long"));
  }

  public void setDomainId(long domainID) {
    setPrivateAttr(S_DomainId, new Long(domainID));
  }

  /**
   * 获取用户ORG ID
   */
  public long getOrgId() {
    return DataType.getAsLong(DataType.transfer(getPrivateAttr(S_OrgId), "Long"));
  }

  public void setOrgId(long orgId) {
    try {
      setPrivateAttr(S_OrgId, new Long(orgId));
    }
    catch (Exception e) {
      // 理论上不应发生
      e.printStackTrace();
    }
  }

  /**
   * 获取用户CODE(唯一值)
   */
  public String getCode() {
    // AbstractUserManagerImpl.isLoginedUser compares this value with a staff code, so it must be
    // set on every registered user.
    return (String) getPrivateAttr(S_Code);
  }

  /**
   * 设置用户CODE
   * 
   * @param code
   */
  public void setCode(String code) throws Exception {
    try {
      setPrivateAttr(S_Code, code);
    }
    catch (Exception e) {
      // 理论上不应发生
      e.printStackTrace();
    }
  }

  /**
   * 获取用户名称
   */
  public String getName() {
    return (String) getPrivateAttr(S_Name);
  }

  /**
   * 设置用户名称
   */
  public void setName(String name) {
    try {
      setPrivateAttr(S_Name, name);
    }
    catch (Exception e) {
      // 理论上不应发生
      e.printStackTrace();
    }
  }

  /**
   * 获取用户所在组织机构名称
   */
  public String getOrgName() throws Exception {
    return (String) getPrivateAttr(S_OrgName);
  }

  /**
   * 设置用户所在机构名称
   */
  public void setOrgName(String org_name) throws Exception {
    try {
      setPrivateAttr(S_OrgName, org_name);
    }
    catch (Exception e) {
      // 理论上不应发生
      e.printStackTrace();
    }
  }

  /**
   * 设置用户是否支持多地登陆
   * 
   * @param flag
   */
  public void setMultiLogin(boolean flag) {
    try {
      setPrivateAttr(S_MultiLogin, new Boolean(flag));
    }
    catch (Exception e) {
      // 理论上不应发生
      e.printStackTrace();
    }
  }

  /**
   * 判断用户是否支持多地登陆
   */
  public boolean isMultiLogin() {
    return DataType.getAsBoolean(DataType.transfer(getPrivateAttr(S_MultiLogin),
        "Boolean"));
  }

  /**
   * 设置用户是否允许修改密码
   * 
   * @param flag
   */
  public void setAllowChPassword(boolean flag) {
    try {
      setPrivateAttr(S_AllowChPassword, new Boolean(flag));
    }
    catch (Exception e) {
      // 理论上不应发生
      e.printStackTrace();
    }
  }

  /**
   * 判断用户是否允许修改密码
   */
  public boolean isAllowChPassword() {
    return DataType.getAsBoolean(DataType.transfer(getPrivateAttr(S_AllowChPassword),
        "Boolean"));
  }

  /**
   * 内部属性读取
   * 
   * @param name
   */
  protected Object getPrivateAttr(String name) {
    // Returns null for a key that was never written.
    return attrHashMap.get(name);
  }

  /**
   * 内部属性写入
   * 
   * @param pName
   * @param pObj
   */
  protected void setPrivateAttr(String pName, Object pObj) {
    // Null names are rejected before they reach the map; the typed setters always pass constant
    // names, so this guard only matters for subclass calls.
    if (pName == null) { throw new RuntimeException("name is null"); }
    attrHashMap.put(pName, pObj);
  }

  /**
   * @param pName -
   *          属性名称
   * @param pObj
   */
  public void set(String pName, Object pObj) {
    // There is no null-name check here, and it can overwrite the typed keys: set(S_IP, Long) would
    // make getIP throw ClassCastException later.
    attrHashMap.put(pName, pObj);
  }

  /**
   * 获取属性
   * 
   * @param name -
   *          属性名称
   * @return 属性值, 如果不存在则为null
   */
  public Object get(String name) {
    return attrHashMap.get(name);
  }

  public Map getAttrs() {
    // Returns the live map rather than a copy, so puts and removes through it change this user's
    // attributes directly.
    return attrHashMap;
  }

}
