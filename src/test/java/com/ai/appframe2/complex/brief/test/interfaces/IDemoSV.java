package com.ai.appframe2.complex.brief.test.interfaces;

/** test service interface */
public interface IDemoSV {
	/**
	 * Declaring Exception lets a Proxy pass checked exceptions from the implementation through
	 * unchanged.
	 */
	public String echo(String s) throws Exception;
}
