/*
 * Hands out increasing trace numbers starting at 1, synchronized across threads.
 */
package com.ai.appframe2.complex.trace.simpletrace;

public class SimpleTraceUtil
{
    private static long TRACE_ID=0;
    private SimpleTraceUtil(){} 
    public static synchronized long getTraceId(){
    	return ++TRACE_ID;
    }
}
