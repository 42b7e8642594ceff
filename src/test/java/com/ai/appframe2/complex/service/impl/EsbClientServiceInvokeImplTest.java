/*
 * Runs the shared ClientChecks on the Esb invoker in advance mode and tests its ClientControl
 * MBean. The session user's USER_APP_CLUSTER names the starting cluster. The test lists groups,
 * switches to crmB, checks the current and old cluster, refuses an unknown cluster, reconnects
 * after a redeploy and switches back. An early proxy is reused throughout to show it follows each
 * switch.
 */
package com.ai.appframe2.complex.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.complex.self.service.check.interfaces.ICheckSV;
import com.ai.appframe2.complex.service.impl.sample.SampleServer;
import com.ai.appframe2.complex.service.impl.sample.interfaces.IOrderSV;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.frame.loginmgr.AbstractUserInfoImpl;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** Esb in advance mode, busi-center crm on cluster crmA of clusters crmA and crmB, ClientControl MBean. */
public class EsbClientServiceInvokeImplTest extends ClientChecks {
  @BeforeClass
  public static void setUp() throws Exception {
    // Selects the Esb invoker's config under service/esb.
    setUp("esb");
  }

  @Test
  public void refusesAnInterfaceNoCenterServiceMaps() throws Exception {
    // As in the Easy invoker, an interface mapped to no center service is refused with the same
    // warning.
    assertRefused(ServiceFactory.getServiceInvoke(), ICheckSV.class.getName(), AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.define_defaults.setwarn"));
  }

  @Test
  public void clientControlSwitchesTheUsersCluster() throws Exception {
    AbstractUserInfoImpl user = new AbstractUserInfoImpl() {
    };
    user.set("USER_APP_CLUSTER", "crmA");
    // The user is cleared in finally so it does not carry over to other tests on this thread.
    SessionManager.setUser(user);
    try {
      Object early = ServiceFactory.getService(IOrderSV.class);
      // listGroups does not start with get, so it is invoked as an operation even though it has no
      // arguments.
      Map groups = (Map) mbean("listGroups", new Object[0]);
      assertEquals("a0,a1,a2", groups.get("crmA"));
      assertEquals("b0,b1", groups.get("crmB"));

      // Unlike Easy, connect here takes only the cluster name.
      mbean("connect", new Object[] { "crmB" });
      assertEquals("b1", where(early));
      assertEquals("b0", where(ServiceFactory.getServiceInvoke().getCrossCenterService(IOrderSV.class)));
      assertEquals("crmB", mbean("getCurrentAppCluster", new Object[0]));
      // After one switch the old cluster is the one the user started on.
      assertEquals("crmA", mbean("getOldAppCluster", new Object[0]));
      try {
        mbean("connect", new Object[] { "nosuch" });
        fail();
      } catch (Exception ex) {
        // A failed connect leaves the current cluster unchanged, so the early proxy still reaches
        // b1.
        assertEquals("b1", where(early));
      }

      SampleServer.deploy(new String[] { "b1" }, "v2");
      // The redeploy is not seen until reconnect drops the cached home.
      assertEquals("b1", where(early));
      mbean("reconnect", new Object[0]);
      assertEquals("b1v2", where(early));

      mbean("connect", new Object[] { "crmA" });
      assertEquals("crmA", mbean("getCurrentAppCluster", new Object[0]));
    } finally {
      SessionManager.setUser(null);
    }
  }
}
