/*
 * Caches remote EJB objects: each one is looked up by JNDI name, narrowed to the given home class,
 * and created by calling the home's no-argument create method reflectively. The cache has two
 * levels, keyed first by the business center from EasyEnvCache and then by a string built from the
 * JNDI name, the target and the current app cluster. Center and big-district lookups share one
 * outer map, while cross-center lookups use a separate one. Every public method is static
 * synchronized, so calls through this class run one at a time. clear and clearAll drop entries,
 * which makes the next call look them up again.
 */
package com.ai.appframe2.complex.service.impl.easy;

import java.util.HashMap;

import javax.ejb.EJBHome;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EasyBeanCache {
	private static transient Log log = LogFactory.getLog(EasyBeanCache.class);
	
	/**
	 * Maps a business center to its own map from cache key to remote object; used by the center
	 * and big-district lookups.
	 */
	private static final HashMap BUSI_NORMAL_BEAN_CACHE = new HashMap();
	/**
	 * Same layout as the normal cache, but filled only by getCrossCenterRemoteObject.
	 */
	private static final HashMap BUSI_CROSS_BEAN_CACHE = new HashMap();
	
	public static synchronized Object getRemoteObject(EasyEnvCache objEnvCache, String center,String jndi, Class homeClass) throws Exception {
		Object remote = null;
		if(log.isInfoEnabled()){
			log.info("调用EJB的JNDI: "+objEnvCache.getCurrentAppCluster()+":"+objEnvCache.getBusiCenter()+":"+jndi);
		}
		String busiCenter = objEnvCache.getBusiCenter();
		if(!BUSI_NORMAL_BEAN_CACHE.containsKey(objEnvCache.getBusiCenter())){
			synchronized (BUSI_NORMAL_BEAN_CACHE) {
				if(!BUSI_NORMAL_BEAN_CACHE.containsKey(busiCenter)){
					HashMap map = new HashMap();
					BUSI_NORMAL_BEAN_CACHE.put(busiCenter, map);
				}
			}
		}
		HashMap normalBeanCacheMap = (HashMap)BUSI_NORMAL_BEAN_CACHE.get(busiCenter);
		// For example, jndi "ejb/A", center "C1" and cluster "X" give "ejb/A_C1_cluster_X". The
		// big-district variant inserts "_bd_" instead, which keeps its keys apart in the shared
		// map.
		String key = jndi+"_"+center+"_cluster_"+objEnvCache.getCurrentAppCluster();
		
		if(!normalBeanCacheMap.containsKey(key)){
			synchronized (normalBeanCacheMap) {
				if(!normalBeanCacheMap.containsKey(key)){
					// If the lookup or create fails, the exception propagates and nothing is
					// cached, so the next call tries again.
					EJBHome home = (EJBHome) PortableRemoteObject.narrow(objEnvCache.getContext(center).lookup(jndi),homeClass);
					// create is looked up by name with no parameters; a home class without such a
					// method causes NoSuchMethodException.
					Object obj = homeClass.getMethod("create").invoke(home, (java.lang.Object[]) null);
					normalBeanCacheMap.put(key, obj);
				}
				remote = normalBeanCacheMap.get(key);
			}
		}
		remote = normalBeanCacheMap.get(key);
		
		return remote;
	}
	public static synchronized Object getRemoteObjectOnBigDistrict(EasyEnvCache objEnvCache, String bigdistrict,String jndi, Class homeClass) throws Exception {
		Object remote = null;
		if(log.isInfoEnabled()){
			log.info("调用EJB的JNDI: "+objEnvCache.getCurrentAppCluster()+":"+objEnvCache.getBusiCenter()+":"+jndi);
		}
		String busiCenter = objEnvCache.getBusiCenter();
		if(!BUSI_NORMAL_BEAN_CACHE.containsKey(objEnvCache.getBusiCenter())){
			synchronized (BUSI_NORMAL_BEAN_CACHE) {
				if(!BUSI_NORMAL_BEAN_CACHE.containsKey(busiCenter)){
					HashMap map = new HashMap();
					BUSI_NORMAL_BEAN_CACHE.put(busiCenter, map);
				}
			}
		}
		HashMap normalBeanCacheMap = (HashMap)BUSI_NORMAL_BEAN_CACHE.get(busiCenter);
		String key = jndi+"_bd_"+bigdistrict+"_cluster_"+objEnvCache.getCurrentAppCluster();
		
		if(!normalBeanCacheMap.containsKey(key)){
			synchronized (normalBeanCacheMap) {
				if(!normalBeanCacheMap.containsKey(key)){
					// The naming context is chosen by big district and current app cluster, not by
					// center.
					EJBHome home = (EJBHome) PortableRemoteObject.narrow(objEnvCache.getContextOnBigDistrict(bigdistrict,objEnvCache.getCurrentAppCluster()).lookup(jndi),homeClass);
					Object obj = homeClass.getMethod("create").invoke(home, (java.lang.Object[]) null);
					normalBeanCacheMap.put(key, obj);
				}
				remote = normalBeanCacheMap.get(key);
			}
		}
		remote = normalBeanCacheMap.get(key);
		
		return remote;
	}
	public static synchronized Object getCrossCenterRemoteObject(EasyEnvCache objEnvCache, String jndi, Class homeClass) throws Exception {
		Object remote = null;
		String busiCenter = objEnvCache.getBusiCenter();
		if(!BUSI_CROSS_BEAN_CACHE.containsKey(objEnvCache.getBusiCenter())){
			synchronized (BUSI_CROSS_BEAN_CACHE) {
				if(!BUSI_CROSS_BEAN_CACHE.containsKey(busiCenter)){
					HashMap map = new HashMap();
					BUSI_CROSS_BEAN_CACHE.put(busiCenter, map);
				}
			}
		}
		HashMap crosslBeanCacheMap = (HashMap)BUSI_CROSS_BEAN_CACHE.get(busiCenter);
		String key = jndi+"_"+busiCenter+"_cluster_"+objEnvCache.getCurrentAppCluster();
		
		if(!crosslBeanCacheMap.containsKey(key)){
			synchronized (crosslBeanCacheMap) {
				if(!crosslBeanCacheMap.containsKey(key)){
					// Here the context depends only on the current app cluster, and the business
					// center goes into the key instead.
					EJBHome home = (EJBHome) PortableRemoteObject.narrow(objEnvCache.getCrossCenterContext(objEnvCache.getCurrentAppCluster()).lookup(jndi),homeClass);
					Object obj = homeClass.getMethod("create").invoke(home, (java.lang.Object[]) null);
					crosslBeanCacheMap.put(key, obj);
				}
				remote = crosslBeanCacheMap.get(key);
			}
		}
		remote = crosslBeanCacheMap.get(key);
		
		return remote;
	}
	/**
	 * Removes the per-center maps themselves; later calls create them again on demand.
	 */
	public static synchronized void clearAll(){
		BUSI_NORMAL_BEAN_CACHE.clear();
		BUSI_CROSS_BEAN_CACHE.clear();
	}
	/**
	 * Empties the given center's inner maps but leaves them registered, so later lookups refill
	 * the same maps. An unknown center changes nothing.
	 */
	public static synchronized void clear(String busiCenter){
		synchronized (BUSI_NORMAL_BEAN_CACHE) {
			HashMap normalMap = (HashMap)BUSI_NORMAL_BEAN_CACHE.get(busiCenter);
			if(normalMap!=null){
				normalMap.clear();
			}
		}
		synchronized (BUSI_CROSS_BEAN_CACHE) {
			HashMap crossMap = (HashMap)BUSI_CROSS_BEAN_CACHE.get(busiCenter);
			if(crossMap!=null){
				crossMap.clear();
			}
		}
	}
	

}
