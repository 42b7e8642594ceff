package com.ai.appframe2.complex.service.impl.client.register.sample.impl;

import com.ai.appframe2.complex.service.impl.client.register.sample.interfaces.IEchoSV;

public class EchoSVImpl implements IEchoSV {

	private String server;

	public EchoSVImpl(String server) {
		this.server = server;
	}

	public String echo(String text) throws Exception {
		if ("boom".equals(text)) {
			throw new Exception("boom");
		}
		return server + " " + text;
	}
}
