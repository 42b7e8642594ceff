/*
 * Declares calls keyed by a service object and method name: an int flag lookup, plus reading and
 * storing a return object.
 */
package com.ai.appframe2.complex.service.interfaces;

public interface IRscService{
	public int getCacheFlag(Object srv,String method)throws Exception;
	
	public Object getRscReturnObj(Object srv,String method,Object[] paras) throws Exception;
	
	public void setRscReturnObj(Object srv,String method,Object paras,Object returnObj)throws Exception;
}
