package com.ai.appframe2.complex.service.impl;

import org.junit.BeforeClass;

/** Esb: its CheckThread heartbeats the districts. */
public class EsbBigDistrictTest extends BigDistrictChecks {
  @BeforeClass
  public static void setUp() throws Exception {
    // This reads service/esbbd/appframe.xml.
    setUp("esbbd");
  }
}
