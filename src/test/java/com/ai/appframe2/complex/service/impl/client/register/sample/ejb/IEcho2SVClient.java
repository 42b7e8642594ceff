/*
 * A client that serves both IEchoSV and IEcho2SV; it takes echo from its superclass, which casts
 * the remote to IEchoSVRemote.
 */
package com.ai.appframe2.complex.service.impl.client.register.sample.ejb;

import com.ai.appframe2.complex.service.impl.client.register.sample.interfaces.IEcho2SV;
import com.ai.appframe2.complex.service.impl.client.register.sample.interfaces.IEchoSV;

public class IEcho2SVClient extends IEchoSVClient implements IEchoSV, IEcho2SV {

	public IEcho2SVClient(Object remote) {
		super(remote);
	}
}
