/*
 * Invocation handler whose invoke ignores the proxy, the method and the arguments and always
 * returns null.
 */
package com.ai.appframe2.complex.brief.invade.handler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class SrvAccessHandler implements InvocationHandler {
	
	public SrvAccessHandler(){
		
	}

	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		Object rtn=null;
		return rtn;
	}

}
