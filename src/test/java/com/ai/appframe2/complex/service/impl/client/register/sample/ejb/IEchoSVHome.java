/*
 * The EJB home of the echo service: create returns an IEchoSVRemote and may throw CreateException
 * or RemoteException.
 */
package com.ai.appframe2.complex.service.impl.client.register.sample.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface IEchoSVHome extends EJBHome {

	public IEchoSVRemote create() throws CreateException, RemoteException;
}
