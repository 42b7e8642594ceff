/*
 * Answers where with the fixed string it was built with; SampleServer builds that string from env
 * plus suffix.
 */
package com.ai.appframe2.complex.service.impl.sample.impl;

import com.ai.appframe2.complex.service.impl.sample.interfaces.IOrderSV;

public class OrderSVImpl implements IOrderSV {
  private String env;

  public OrderSVImpl(String env) {
    this.env = env;
  }

  public String where() {
    return env;
  }
}
