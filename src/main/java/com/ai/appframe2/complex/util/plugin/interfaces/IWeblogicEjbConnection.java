/*
 * Contract with one method, destoryConn, which takes a JNDI InitialContext and may throw any
 * Exception.
 */
package com.ai.appframe2.complex.util.plugin.interfaces;

import javax.naming.InitialContext;

public interface IWeblogicEjbConnection {
	public void destoryConn(InitialContext t3Context) throws Exception;
}
