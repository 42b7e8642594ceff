package com.ai.appframe2.complex.service.impl.sample.interfaces;

/** The application's sample service: answers the name of the env it is deployed in. */
public interface IOrderSV {
  /**
   * The server proxy finds this method by the remote's name and parameter types, so the two must
   * stay in step.
   */
  public String where() throws Exception;
}
