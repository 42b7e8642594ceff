package com.ai.appframe2.complex.service.impl;

import org.junit.BeforeClass;

/** Job 10 with Easy: its EasyCheckThread heartbeats crmA's districts. */
public class EasyBigDistrictTest extends BigDistrictChecks {
  @BeforeClass
  public static void setUp() throws Exception {
    setUp("easybd");
  }
}
