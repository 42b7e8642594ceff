/*
 * Maps configuration source strings to the two supported cache sources.
 */
package com.ai.appframe2.complex.cache;

public enum CacheSource {
	DB("db"),
	AICACHE("aicache");
	
	private String source = null;
	private CacheSource(String source){
		this.source = source;
	}
	/**
	 * Matching ignores case; null or unknown strings return null.
	 */
	public static CacheSource eval(String source){
		CacheSource result = null;
		if(DB.source.equalsIgnoreCase(source))
			result = DB;
		else if(AICACHE.source.equalsIgnoreCase(source))
			result = AICACHE;
		return result;
	}
}
