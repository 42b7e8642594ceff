/*
 * Runs the shared ClientChecks on the Easy invoker in advance mode. It adds checks of its control
 * interface: listing the clusters of busi-center crm, switching to crmB, refusing bad switches,
 * reconnecting after a redeploy, and switching back through the MBean. A proxy fetched before the
 * switch is reused throughout to show that an existing proxy follows the current cluster.
 */
package com.ai.appframe2.complex.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.appframe2.complex.self.service.check.interfaces.ICheckSV;
import com.ai.appframe2.complex.service.impl.sample.SampleServer;
import com.ai.appframe2.complex.service.impl.sample.interfaces.IOrderSV;
import com.ai.appframe2.complex.service.interfaces.IServiceClientControlNew;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** Easy in advance mode, busi-center crm on cluster crmA; crmB serves "all"; billA is another busi-center's. */
public class EasyClientServiceInvokeImplTest extends ClientChecks {
  @BeforeClass
  public static void setUp() throws Exception {
    // Selects the Easy invoker's config under service/easy.
    setUp("easy");
  }

  @Test
  public void refusesAnInterfaceNoCenterServiceMaps() throws Exception {
    // ICheckSV is mapped to no center service, so looking it up is refused with this warning.
    assertRefused(ServiceFactory.getServiceInvoke(), ICheckSV.class.getName(), AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.define_defaults.setwarn"));
  }

  @Test
  public void switchesClustersOfTheBusiCenter() throws Exception {
    IServiceClientControlNew control = (IServiceClientControlNew) ServiceFactory.getServiceInvoke();
    Object early = ServiceFactory.getService(IOrderSV.class);
    // Maps each cluster name to its servers joined by commas; only the two clusters of crm are
    // listed.
    Map groups = control.listGroups("crm");
    assertEquals("a0,a1,a2", groups.get("crmA"));
    assertEquals("b0,b1", groups.get("crmB"));
    assertEquals(2, groups.size());

    control.connect("crmB", "crm");
    // After the switch the early proxy reaches b1 and cross-center calls reach b0, so crmB's
    // servers are routed by center the same way.
    assertEquals("b1", where(early));
    assertEquals("b1", where(ServiceFactory.getService(IOrderSV.class)));
    assertEquals("b0", where(ServiceFactory.getServiceInvoke().getCrossCenterService(IOrderSV.class)));
    // The regex accepts the two keys in either order, each optionally followed by a comma. For
    // example, [{"busicenter":"crm","appCluster":"crmB"}] matches.
    assertTrue(control.getCurrentAppCluster("crm"), control.getCurrentAppCluster("crm").matches("\\[\\{(\"busicenter\":\"crm\",?|\"appCluster\":\"crmB\",?){2}\\}\\]"));
    assertTrue(control.getOldAppCluster("crm").indexOf("\"appCluster\":\"crmA\"") > 0);
    // Both connecting again to the current cluster crmB and connecting to another busi-center's
    // cluster must throw.
    refused(control, "crmB");
    refused(control, "billA");

    // a redeployed bean is only seen once reconnect drops the cached homes (kept under crmB's busi-center "all")
    SampleServer.deploy(new String[] { "b1" }, "v2");
    // Still b1 rather than b1v2: the cached home survives the redeploy until reconnect.
    assertEquals("b1", where(early));
    control.reconnect();
    assertEquals("b1v2", where(early));

    // The MBean form takes two string arguments, the cluster and the busi-center.
    mbean("connect", new Object[] { "crmA", "crm" });
    assertTrue(((String) mbean("getCurrentAppCluster", new Object[] { "crm" })).indexOf("\"appCluster\":\"crmA\"") > 0);
    // Only the prefix is checked, because which server of crmA answers is not fixed.
    assertTrue(where(early).startsWith("a"));
  }

  private static void refused(IServiceClientControlNew control, String cluster) throws Exception {
    try {
      control.connect(cluster, "crm");
      fail(cluster);
    } catch (Exception ex) {
      // The message must contain group=<cluster> after its first character, not at the very start.
      assertTrue(ex.getMessage(), ex.getMessage().indexOf("group=" + cluster) > 0);
    }
  }
}
