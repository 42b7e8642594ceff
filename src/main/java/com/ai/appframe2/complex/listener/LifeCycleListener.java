package com.ai.appframe2.complex.listener;

/**
 * Start/stop hooks of a component.
 */
public interface LifeCycleListener {
  public void start() throws Exception;
}
