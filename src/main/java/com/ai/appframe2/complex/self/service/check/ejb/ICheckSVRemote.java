/*
 * Remote view of the heartbeat; ICheckSVClient casts BaseClient's remote to this type.
 */
package com.ai.appframe2.complex.self.service.check.ejb;

import javax.ejb.EJBObject;

/**
 * 心跳服务的EJB远程接口
 */
public interface ICheckSVRemote extends EJBObject {

	public void heartbeat() throws Exception;
}
