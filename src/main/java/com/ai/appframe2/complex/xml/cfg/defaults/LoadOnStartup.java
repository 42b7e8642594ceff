package com.ai.appframe2.complex.xml.cfg.defaults;

import java.util.ArrayList;
import java.util.List;

public class LoadOnStartup {
  private List list = new ArrayList();

  public void addClazz(Clazz clazz) {
    list.add(clazz);
  }

  public Clazz[] getClazzs() {
    return (Clazz[]) list.toArray(new Clazz[0]);
  }
}
