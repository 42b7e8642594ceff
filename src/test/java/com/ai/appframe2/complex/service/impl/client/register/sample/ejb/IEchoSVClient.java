/*
 * Holds a remote object through BaseClient; echo casts whatever getRemote returns to IEchoSVRemote
 * and forwards the text, so a remote of any other type fails with ClassCastException.
 */
package com.ai.appframe2.complex.service.impl.client.register.sample.ejb;

import com.ai.appframe2.complex.service.impl.client.register.sample.interfaces.IEchoSV;
import com.ai.appframe2.complex.service.impl.client.BaseClient;

public class IEchoSVClient extends BaseClient implements IEchoSV {

	public IEchoSVClient(Object remote) {
		super(remote);
	}

	public String echo(String text) throws Exception {
		return ((IEchoSVRemote) getRemote()).echo(text);
	}
}
