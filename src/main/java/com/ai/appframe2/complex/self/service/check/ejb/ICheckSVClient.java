/*
 * Every heartbeat call takes its remote from BaseClient.getRemote, which may refresh it after a
 * global version change, then casts it to ICheckSVRemote.
 */
package com.ai.appframe2.complex.self.service.check.ejb;

import com.ai.appframe2.complex.self.service.check.interfaces.ICheckSV;
import com.ai.appframe2.complex.service.impl.client.BaseClient;

/**
 * 心跳服务的EJB客户端
 */
public class ICheckSVClient extends BaseClient implements ICheckSV {

	public ICheckSVClient(Object remote) {
		super(remote);
	}

	public void heartbeat() throws Exception {
		((ICheckSVRemote) getRemote()).heartbeat();
	}
}
