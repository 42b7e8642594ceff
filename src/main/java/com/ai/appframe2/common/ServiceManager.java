package com.ai.appframe2.common;

import com.ai.appframe2.bo.ObjectTypeFactoryImpl;
import com.ai.appframe2.complex.transaction.impl.LocalMutilTransactionImpl;
import com.ai.appframe2.privilege.UserInfoInterface;

/**
 * The current thread's session and user, and the BO type factory.
 */
public final class ServiceManager {
  private static final ThreadLocal SESSION = new ThreadLocal();
  private static final ObjectTypeFactory OBJECT_TYPE_FACTORY = new ObjectTypeFactoryImpl();

  private ServiceManager() {
  }

  /**
   * the transaction session of the current thread, created on first use
   */
  public static Session getSession() {
    Session session = (Session) SESSION.get();
    if (session == null) {
      session = new LocalMutilTransactionImpl();
      SESSION.set(session);
    }
    return session;
  }

  public static UserInfoInterface getUser() {
    return SessionManager.getUser();
  }

  public static ObjectTypeFactory getObjectTypeFactory() throws Exception {
    return OBJECT_TYPE_FACTORY;
  }
}
