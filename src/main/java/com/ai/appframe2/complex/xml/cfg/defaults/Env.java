/*
 * Config bean for one env element. Center, group and bigdistrict keep their defaults unless the
 * element sets those attributes, and properties keep the order in which they were added.
 */
package com.ai.appframe2.complex.xml.cfg.defaults;

import java.util.ArrayList;
import java.util.List;

/**
 * One remote application server: its properties build the InitialContext.
 */
public class Env {
  private String name;
  /**
   * These defaults, 0, normal and 0, apply when the XML leaves out the attribute.
   */
  private String center = "0";
  private String group = "normal";
  private String bigdistrict = "0";
  private List list = new ArrayList();

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getCenter() {
    return center;
  }

  public void setCenter(String center) {
    this.center = center;
  }

  public String getGroup() {
    return group;
  }

  public void setGroup(String group) {
    this.group = group;
  }

  public String getBigdistrict() {
    return bigdistrict;
  }

  public void setBigdistrict(String bigdistrict) {
    this.bigdistrict = bigdistrict;
  }

  public void addProperty(Property property) {
    list.add(property);
  }

  public Property[] getProperties() {
    return (Property[]) list.toArray(new Property[0]);
  }

  /**
   * For name a with the defaults and properties x=1 and y=2, this gives
   * name=a,center=0,group=normal,bigdistrict=0,properties={x=1,y=2}.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("name=").append(name).append(",center=").append(center).append(",group=").append(group)
        .append(",bigdistrict=").append(bigdistrict).append(",properties={");
    for (int i = 0; i < list.size(); i++) {
      Property p = (Property) list.get(i);
      sb.append(i == 0 ? "" : ",").append(p.getName()).append("=").append(p.getValue());
    }
    return sb.append("}").toString();
  }
}
