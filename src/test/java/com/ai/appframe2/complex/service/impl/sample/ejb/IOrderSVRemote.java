/*
 * The remote face of the order service; where may throw any Exception.
 */
package com.ai.appframe2.complex.service.impl.sample.ejb;

import javax.ejb.EJBObject;

public interface IOrderSVRemote extends EJBObject {
  public String where() throws Exception;
}
