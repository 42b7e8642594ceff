/*
 * The EJB home of the order service; SampleServer takes the bean type from create's return type.
 */
package com.ai.appframe2.complex.service.impl.sample.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface IOrderSVHome extends EJBHome {
  public IOrderSVRemote create() throws CreateException, RemoteException;
}
