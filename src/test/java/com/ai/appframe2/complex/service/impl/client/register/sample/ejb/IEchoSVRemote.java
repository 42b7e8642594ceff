/*
 * The remote face of the echo service; echo may throw any Exception.
 */
package com.ai.appframe2.complex.service.impl.client.register.sample.ejb;

import javax.ejb.EJBObject;

public interface IEchoSVRemote extends EJBObject {

	public String echo(String text) throws Exception;
}
