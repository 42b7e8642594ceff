package com.ai.appframe2.complex.brief.test.impl;

import com.ai.appframe2.complex.brief.test.interfaces.IDemoSV;

/** test service implementation: echoes, throws for null; counts the calls that ran */
public class DemoSVImpl implements IDemoSV {
	/**
	 * Static and unsynchronized, so tests reset it before counting.
	 */
	public static int CALLS = 0;

	public String echo(String s) throws Exception {
		// Counted before the null check, so a call that throws still counts.
		CALLS++;
		if(s == null){
			throw new IllegalStateException("no input");
		}
		return "echo:" + s;
	}
}
