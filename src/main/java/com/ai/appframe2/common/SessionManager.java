package com.ai.appframe2.common;

import com.ai.appframe2.privilege.UserInfoInterface;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The current thread's user and web context, and the server's cache maps.
 */
public final class SessionManager {
  private static transient Log log = LogFactory.getLog(SessionManager.class);

  /** the AIConfig item holding the main page path */
  public static final String MAIN_WEB_PAGE_URL = "MAIN_WEB_PAGE_URL";

  private static final ThreadLocal USER = new ThreadLocal();
  private static final ThreadLocal CONTEXT_NAME = new ThreadLocal();
  private static final CacheManager CACHE_MANAGER = new CacheManager();

  private SessionManager() {
  }

  public static UserInfoInterface getUser() {
    UserInfoInterface user = (UserInfoInterface) USER.get();
    if (user == null && log.isDebugEnabled()) {
      log.debug("No user on thread " + Thread.currentThread().getName());
    }
    return user;
  }

  public static UserInfoInterface __getUserWithOutLog() {
    return (UserInfoInterface) USER.get();
  }

  /**
   * binds the user to this thread; null clears it
   */
  public static void setUser(UserInfoInterface user) {
    if (user == null) {
      USER.remove();
    }
    else {
      USER.set(user);
    }
  }

  public static CacheManager getCacheManager() {
    return CACHE_MANAGER;
  }

  /**
   * the context path of the current request, "" when none was set
   */
  public static String getContextName() {
    String name = (String) CONTEXT_NAME.get();
    return name == null ? "" : name;
  }

  public static void setContextName(String contextName) {
    CONTEXT_NAME.set(contextName);
  }

  /**
   * the configured main page path, "" when none is configured
   */
  public static String getMainWebPageUrl() throws Exception {
    String url = AIConfigManager.getConfigItem(MAIN_WEB_PAGE_URL);
    return url == null ? "" : url;
  }
}
