package com.ai.appframe2.complex.xml.cfg.defaults;

import java.util.ArrayList;
import java.util.List;

/**
 * The service invoke class and, in plain mode, its envs.
 */
public class Proxy {
  private Clazz clazz;
  private List list = new ArrayList();

  public Clazz getClazz() {
    return clazz;
  }

  public void setClazz(Clazz clazz) {
    this.clazz = clazz;
  }

  public void addEnv(Env env) {
    list.add(env);
  }

  public Env[] getEnvs() {
    return (Env[]) list.toArray(new Env[0]);
  }
}
