/*
 * Looks up entries of a parsed Caches configuration by id to find where a cache's data comes from
 * and its declared data type. The configuration is fixed at construction and scanned linearly on
 * each call, with no results kept.
 */
package com.ai.appframe2.complex.cache;

import com.ai.appframe2.complex.xml.cfg.caches.Cache;
import com.ai.appframe2.complex.xml.cfg.caches.Caches;

import org.apache.commons.lang.StringUtils;

public class CacheConfig {

	/**
	 * 缓存配置文件对象
	 */
	private Caches caches = null;
	
	/**
	 * 默认缓存来源
	 */
	private static final CacheSource DEFAULT_SOURCE = CacheSource.DB;
	
	/**
	 * @param caches:指定加载配置缓存的配置文件
	 */
	public CacheConfig(Caches caches){
		// A null configuration is rejected here, so later methods can call caches.getCaches()
		// without checking.
		if(caches == null)
			throw new IllegalArgumentException("Caches is null");
		this.caches = caches;
	}

	/**
	 * 指定cacheId，获取缓存来源，未配置时返回默认来源
	 * @param cacheId:缓存配置中的id
	 */
	public CacheSource getCacheSource(String cacheId){
		Cache cache = getCache(cacheId);
		CacheSource source = null;
		if(cache != null)
			source = CacheSource.eval(cache.getSource());
		// An unknown id and an unrecognized source string both fall back to DB; for example, a
		// source of "file" makes eval return null, which gives DB.
		return source == null ? DEFAULT_SOURCE : source;
	}
	
	private Cache getCache(String cacheId){
		if(StringUtils.isBlank(cacheId))
			return null;
		
		Cache cache = null;
		Cache[] objCache = caches.getCaches();
		for (int i = 0; i < objCache.length; i++) {
			// Ids match case-sensitively here, unlike in getAICacheDataType; the first matching
			// entry wins.
			if (cacheId.equals(objCache[i].getId())) {
				cache = objCache[i];
				break;
			}
		}
		return cache;
	}
	
	/**
	 * 通过cacheId 获取ai cache datatype
	 * @param cacheId
	 */
	public String getAICacheDataType(String cacheId){
		if(StringUtils.isBlank(cacheId)){
			return null;
		}
		String dataType = null;
		Cache[] objCache = caches.getCaches();
		for (int i = 0; i < objCache.length; i++) {
			if (cacheId.equalsIgnoreCase(objCache[i].getId())) {
				dataType =  objCache[i].getDataType();
				break;
			}
		}
		return dataType;
	}
}
