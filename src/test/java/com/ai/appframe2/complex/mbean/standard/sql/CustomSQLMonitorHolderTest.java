/*
 * Checks that CustomSQLMonitorHolder, configured to use the nested Monitor, reports itself enabled
 * and passes cost calls on to it. Monitor records each call in the shared COSTS list in the form
 * sql|type|time|datasource.
 */
package com.ai.appframe2.complex.mbean.standard.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * CUSTOM_SQL_MONITOR (data/AIConfig.xml) names Monitor.
 */
public class CustomSQLMonitorHolderTest {
  /**
   * Static so the assertion can see what the holder's Monitor instance recorded.
   */
  static final List COSTS = new ArrayList();

  public static class Monitor implements ICustomSQLMonitor {
    public void cost(String sql, int statementType, long useTime, String datasourceName) {
      COSTS.add(sql + "|" + statementType + "|" + useTime + "|" + datasourceName);
    }
  }

  @Test
  public void costReachesTheConfiguredMonitor() throws Exception {
    System.setProperty("appframe.aiconfig", "data/AIConfig.xml");
    // The property is set just before the first getInstance call in this test.
    assertTrue(CustomSQLMonitorHolder.getInstance().isCustomEnable());
    CustomSQLMonitorHolder.getInstance().cost("select 1", 1, 5L, "base");
    // A single entry shows the call reached the monitor once with all four arguments.
    assertEquals("[select 1|1|5|base]", COSTS.toString());
  }
}
