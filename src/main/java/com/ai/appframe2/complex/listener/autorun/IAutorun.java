/*
 * Single-method task contract whose run may throw any exception.
 */
package com.ai.appframe2.complex.listener.autorun;

public interface IAutorun
{
  public void run()
    throws Exception;
}
