/*
 * Runs the shared ClientChecks on the Uip invoker in plain mode, where envs and the groups normal
 * and backup come from the framework XML. It then switches groups through the ClientControl MBean,
 * checks that proxies follow the switch, and switches back.
 */
package com.ai.appframe2.complex.service.impl;

import static org.junit.Assert.assertEquals;

import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.complex.service.impl.sample.interfaces.IOrderSV;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.frame.loginmgr.AbstractUserInfoImpl;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** Uip in plain mode (envs from the framework XML, groups normal and backup), ClientControl MBean. */
public class UipClientServiceInvokeImplTest extends ClientChecks {
  @BeforeClass
  public static void setUp() throws Exception {
    setUp("uip");
  }

  @Test
  public void clientControlSwitchesEnvGroups() throws Exception {
    AbstractUserInfoImpl user = new AbstractUserInfoImpl() {
    };
    // The session user is given the env name defaultEnv, which stays the reported cluster after
    // group switches.
    user.set("USER_APP_CLUSTER", "defaultEnv");
    SessionManager.setUser(user);
    try {
      Object early = ServiceFactory.getService(IOrderSV.class);
      Map groups = (Map) mbean("listGroups", new Object[0]);
      assertEquals("a0,a1,a2", groups.get("normal"));
      assertEquals("b0,b1", groups.get("backup"));

      mbean("connect", new Object[] { "backup" });
      // The early proxy and a fresh one both reach b1 after switching to backup; the cross-center
      // call reaches b0.
      assertEquals("b1", where(early));
      assertEquals("b1", where(ServiceFactory.getService(IOrderSV.class)));
      assertEquals("b0", where(ServiceFactory.getServiceInvoke().getCrossCenterService(IOrderSV.class)));
      // Switching groups does not change the reported cluster, which stays the user's env name.
      assertEquals("defaultEnv", mbean("getCurrentAppCluster", new Object[0]));

      mbean("connect", new Object[] { "normal" });
      // Back on normal, cross-center calls reach a0 again.
      assertEquals("a0", where(ServiceFactory.getServiceInvoke().getCrossCenterService(IOrderSV.class)));
    } finally {
      SessionManager.setUser(null);
    }
  }
}
