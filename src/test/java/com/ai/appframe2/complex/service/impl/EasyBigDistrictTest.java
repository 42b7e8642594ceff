package com.ai.appframe2.complex.service.impl;

import org.junit.BeforeClass;

/** Easy: its EasyCheckThread heartbeats crmA's districts. */
public class EasyBigDistrictTest extends BigDistrictChecks {
  @BeforeClass
  public static void setUp() throws Exception {
    // This reads service/easybd/appframe.xml.
    setUp("easybd");
  }
}
