package com.ai.appframe2.complex.service.impl.client.register.sample.interfaces;

/**
 * A sample application service for the self-LBS tests.
 */
public interface IEchoSV {

	/** the name of the server that answered, then the text; "boom" fails with the service's own exception */
	public String echo(String text) throws Exception;
}
