/*
 * Keeps the business center given at construction and uses it in isListed to filter clusters; the
 * two-argument constructor passes no cluster array to UipEnvCache.
 */
package com.ai.appframe2.complex.service.impl.easy;

import com.ai.appframe2.complex.service.impl.uip.UipEnvCache;
import com.ai.appframe2.complex.service.impl.xml.Cluster;
import com.ai.appframe2.complex.xml.cfg.defaults.Env;

/**
 * Easy的环境缓存：多了集群组所属的业务中心
 */
public class EasyEnvCache extends UipEnvCache {

	private String busiCenter = null;

	public EasyEnvCache(Env[] envs, Cluster[] all, String appCluster, String busiCenter) throws Exception {
		super(envs, all, appCluster);
		this.busiCenter = busiCenter;
	}

	/**
	 * 无业务中心的普通模式，name同时作为集群组名和业务中心
	 */
	public EasyEnvCache(Env[] envs, String name) throws Exception {
		super(envs, null, name);
		this.busiCenter = name;
	}

	public String getBusiCenter() {
		return busiCenter;
	}

	/**
	 * 只列出本业务中心或all的集群组
	 */
	protected boolean isListed(Cluster cluster) {
		// A null busiCenter makes this throw NullPointerException; a cluster with no busicenter
		// attribute is not listed.
		return busiCenter.equals(cluster.getBusicenter()) || "all".equals(cluster.getBusicenter());
	}
}
