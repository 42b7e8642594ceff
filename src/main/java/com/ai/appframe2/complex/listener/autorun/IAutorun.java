package com.ai.appframe2.complex.listener.autorun;

public abstract interface IAutorun
{
  public abstract void run()
    throws Exception;
}
