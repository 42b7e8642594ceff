package com.ai.appframe2.complex.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.complex.service.impl.sample.SampleServer;
import com.ai.appframe2.complex.service.impl.sample.interfaces.IOrderSV;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.frame.loginmgr.AbstractUserInfoImpl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Checks shared by EasyCheckThread and CheckThread: cluster crmA in big-district mode with districts
 * bd1 (d1a, d1b) and bd2 (d2a, d2b), bigdistrict.properties 571=bd1, 572=bd2; the check runs every second.
 */
public abstract class BigDistrictChecks {
  static void setUp(String dir) throws Exception {
    System.setProperty("appframe.aiconfig", "service/AIConfig.xml");
    System.setProperty("appframe.xml", "service/" + dir + "/appframe.xml");
    System.setProperty("appframe.server.name", "srv1");
    // This deploys two servers in each district, with an empty version suffix.
    SampleServer.deploy(new String[] { "d1a", "d1b", "d2a", "d2b" }, "");
  }

  private static String district() throws Exception {
    // The first two characters of the server name give the district, so "d1a" gives "d1".
    return ((IOrderSV) ServiceFactory.getService(IOrderSV.class)).where().substring(0, 2);
  }

  /** True once n calls in a row answered from the district (failing calls break the row), within 20 s. */
  private static boolean reaches(String district, int n) throws Exception {
    // A bound of 20 s leaves room for many of the one-second check rounds.
    long end = System.currentTimeMillis() + 20000;
    for (int row = 0; System.currentTimeMillis() < end; Thread.sleep(50)) {
      try {
        // A failed call resets the count. Until the check removes a district, calls may still
        // reach its dead servers.
        row = district.equals(district()) ? row + 1 : 0;
      } catch (Exception ex) {
        row = 0;
      }
      if (row >= n) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void failingDistrictIsRemovedAndResumed() throws Exception {
    AbstractUserInfoImpl user = new AbstractUserInfoImpl() {
    };
    // Region 572 maps to bd2, so this user's calls must go to d2.
    user.set("REGION_ID", "572");
    SessionManager.setUser(user);
    try {
      assertEquals("d2", district());
      assertEquals("d2", district());
    } finally {
      // The user is cleared so that later calls are not pinned to bd2.
      SessionManager.setUser(null);
    }
    Set seen = new HashSet();
    for (int i = 0; i < 4; i++) {
      seen.add(district());
    }
    // Without a user, four calls reach both districts.
    assertEquals(new HashSet(Arrays.asList(new String[] { "d1", "d2" })), seen);

    SampleServer.DEAD.addAll(Arrays.asList(new String[] { "d1a", "d1b" }));
    // Six calls in a row from d2 means that bd1 has been taken out of routing.
    assertTrue("bd1 removed", reaches("d2", 6));
    SampleServer.DEAD.clear();
    // A single answer from d1 is enough to show that the check put bd1 back.
    assertTrue("bd1 resumed", reaches("d1", 1));
  }
}
