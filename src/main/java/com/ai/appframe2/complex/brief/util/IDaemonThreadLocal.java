package com.ai.appframe2.complex.brief.util;

/**
 * The class named by _DAEMON_CUST_OBJECT_CLASS is created through reflection, so it needs a public
 * no-argument constructor.
 */
public interface IDaemonThreadLocal {
	
	public void setObjToTread(Object obj);
	
	/*
	 * @return the object for set
	 * */
	public Object getLocalObj();

}
