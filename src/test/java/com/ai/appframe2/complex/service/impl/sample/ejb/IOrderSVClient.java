/*
 * A client over the order remote: where casts the BaseClient remote to IOrderSVRemote and returns
 * its answer unchanged.
 */
package com.ai.appframe2.complex.service.impl.sample.ejb;

import com.ai.appframe2.complex.service.impl.client.BaseClient;
import com.ai.appframe2.complex.service.impl.sample.interfaces.IOrderSV;

public class IOrderSVClient extends BaseClient implements IOrderSV {
  public IOrderSVClient(Object remote) {
    super(remote);
  }

  public String where() throws Exception {
    return ((IOrderSVRemote) getRemote()).where();
  }
}
