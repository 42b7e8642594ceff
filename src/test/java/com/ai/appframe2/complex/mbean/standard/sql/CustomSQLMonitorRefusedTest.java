/*
 * Checks that when the config names a class that does not implement ICustomSQLMonitor, the holder
 * reports custom monitoring as off and a cost call still returns.
 */
package com.ai.appframe2.complex.mbean.standard.sql;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * CUSTOM_SQL_MONITOR (data/AIConfig-refuse.xml) names a class that is no ICustomSQLMonitor.
 */
public class CustomSQLMonitorRefusedTest {
  @Test
  public void aClassThatIsNoMonitorIsRefused() throws Exception {
    System.setProperty("appframe.aiconfig", "data/AIConfig-refuse.xml");
    assertFalse(CustomSQLMonitorHolder.getInstance().isCustomEnable());
    // There is no assertion here; the test passes as long as cost does not throw.
    CustomSQLMonitorHolder.getInstance().cost("select 1", 1, 5L, "base");
  }
}
