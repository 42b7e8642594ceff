/*
 * Home whose create returns the remote heartbeat object; failures surface as CreateException or
 * RemoteException.
 */
package com.ai.appframe2.complex.self.service.check.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * 心跳服务的EJB Home
 */
public interface ICheckSVHome extends EJBHome {

	public ICheckSVRemote create() throws CreateException, RemoteException;
}
