/*
 * Holds the tests shared by the client service invokers. Each subclass calls setUp with its own
 * config directory from a @BeforeClass method and inherits the routing test. setUp deploys five
 * named sample servers before the framework is used. where asks a proxy which server answered the
 * call, and mbean drives the client control MBean through the platform MBean server. The routing
 * test checks that plain calls spread over centers 1 and 2, that a direct center pins calls to
 * center 2, that cross-center calls go to center 0, and that a DAO id and a non-service id are
 * refused with localized messages.
 */
package com.ai.appframe2.complex.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ai.appframe2.complex.center.CenterFactory;
import com.ai.appframe2.complex.center.CenterInfo;
import com.ai.appframe2.complex.service.impl.sample.SampleServer;
import com.ai.appframe2.complex.service.impl.sample.interfaces.IOrderSV;
import com.ai.appframe2.complex.service.interfaces.IServiceInvoke;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.management.ObjectName;

import org.junit.Test;

/**
 * Checks shared by the three invokers: each test class configures one invoker (service/<dir>/appframe.xml)
 * whose current cluster holds a0 (center 0), a1 (center 1), a2 (center 2).
 */
public abstract class ClientChecks {
  /**
   * Prefix of the sample interfaces, used to build service ids given as class names.
   */
  static final String PKG = "com.ai.appframe2.complex.service.impl.sample.interfaces.";

  static void setUp(String dir) throws Exception {
    System.setProperty("appframe.aiconfig", "service/AIConfig.xml");
    System.setProperty("appframe.xml", "service/" + dir + "/appframe.xml");
    System.setProperty("appframe.server.name", "srv1");
    // The empty second argument adds no suffix, so answers are the bare server names. A redeploy
    // with v2 later makes b1 answer b1v2.
    SampleServer.deploy(new String[] { "a0", "a1", "a2", "b0", "b1" }, "");
  }

  static String where(Object sv) throws Exception {
    // Returns the name of the sample server that handled the call.
    return ((IOrderSV) sv).where();
  }

  /** An MBean operation; a no-arg getter is an attribute. */
  static Object mbean(String op, Object[] args) throws Exception {
    ObjectName name = new ObjectName(ServiceFactory.CLIENT_CONTROL_MBEAN);
    // A no-argument call such as getCurrentAppCluster reads the attribute CurrentAppCluster. With
    // one argument, as in mbean("getCurrentAppCluster", {"crm"}), the call goes through invoke
    // instead.
    if (op.startsWith("get") && args.length == 0) {
      return ManagementFactory.getPlatformMBeanServer().getAttribute(name, op.substring(3));
    }
    String[] sig = new String[args.length];
    // Every parameter is declared as a String, so each operation called this way must take only
    // string parameters.
    Arrays.fill(sig, String.class.getName());
    return ManagementFactory.getPlatformMBeanServer().invoke(name, op, args, sig);
  }

  @Test
  public void routesByCenterAndRefusesNonServices() throws Exception {
    IServiceInvoke invoke = ServiceFactory.getServiceInvoke();
    Set seen = new HashSet();
    for (int i = 0; i < 4; i++) {
      seen.add(where(ServiceFactory.getService(IOrderSV.class)));
    }
    // Four plain calls reach only a1 and a2; center 0 is reached only by the cross-center calls
    // further down.
    assertEquals(new HashSet(Arrays.asList(new String[] { "a1", "a2" })), seen);
    // Pins calls to center 2 for lookups both by id and by class. It is cleared in the finally
    // block so later calls route normally again.
    CenterFactory.setDirectCenterInfo(new CenterInfo("2", null));
    try {
      assertEquals("a2", where(ServiceFactory.getService("orderSV")));
      assertEquals("a2", where(ServiceFactory.getService(IOrderSV.class)));
    } finally {
      CenterFactory.setDirectCenterInfo(null);
    }
    // Cross-center lookups, by class or by id, go to a0 in center 0.
    assertEquals("a0", where(invoke.getCrossCenterService(IOrderSV.class)));
    assertEquals("a0", where(invoke.getCrossCenterService("orderSV")));

    String dao = PKG + "IOrderDAO";
    // A DAO interface gets the DAO warning. A plain interface, IOrder on the next line, gets an
    // exception message that contains its full name.
    assertRefused(invoke, dao, AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.dao.warn"));
    assertRefused(invoke, PKG + "IOrder", AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.exception", new String[] { PKG + "IOrder" }));
  }

  static void assertRefused(IServiceInvoke invoke, String id, String message) {
    try {
      invoke.getService(id);
      fail(id);
    } catch (RuntimeException ex) {
      // The message is checked on the cause, so getService must wrap the refusal in a
      // RuntimeException that has a cause.
      assertEquals(message, ex.getCause().getMessage());
    }
  }
}
