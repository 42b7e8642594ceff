/*
 * Keeps the environments of one cluster group and hands out JNDI InitialContexts to them, choosing
 * among matching environments by round robin. Each lookup filters the current or a named cluster's
 * Env[] by center or big district and rotates through the matches with a per-key counter in next.
 * The chosen context is cached by environment name. connect switches to another cluster, or
 * narrows to one env group, and closes all cached contexts. Big districts removed after failed
 * heartbeats are kept in a static set shared by every instance and are left out only of the
 * big-district round robin.
 */
package com.ai.appframe2.complex.service.impl.uip;

import com.ai.appframe2.complex.service.impl.client.EnvConfig;
import com.ai.appframe2.complex.service.impl.xml.Cluster;
import com.ai.appframe2.complex.xml.cfg.defaults.Env;
import com.ai.appframe2.complex.xml.cfg.defaults.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.InitialContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 一个集群组的环境缓存：当前使用的集群组及其环境、每个环境的InitialContext、按中心和大区的轮询。
 * 被心跳移除的大区对所有环境缓存共用
 */
public class UipEnvCache {

	private static transient Log log = LogFactory.getLog(UipEnvCache.class);

	/**
	 * 普通模式的集群组名
	 */
	public static final String DEFAULT_CLUSTER = "defaultEnv";

	/**
	 * Static, and so shared across all instances; synchronized because heartbeat threads add to it
	 * and remove from it while lookups read it.
	 */
	private static final Set REMOVED_BD = Collections.synchronizedSet(new HashSet());

	/**
	 * 集群组名 -> Env[]
	 */
	protected HashMap clusters = new HashMap();

	/**
	 * 高级模式下server.xml的所有集群组，普通模式为null
	 */
	protected Cluster[] allClusters = null;

	protected String currentAppCluster = null;

	protected Env[] currentEnvs = null;

	/**
	 * 环境名 -> InitialContext
	 */
	private HashMap contexts = new HashMap();

	/**
	 * 轮询计数器，键为"center"、"bd"或环境选择的键
	 */
	private HashMap counters = new HashMap();

	public UipEnvCache(Env[] envs) throws Exception {
		this(envs, null, DEFAULT_CLUSTER);
	}

	/**
	 * The given cluster is put last, so its envs replace those of any cluster of the same name in
	 * all.
	 */
	public UipEnvCache(Env[] envs, Cluster[] all, String clusterName) throws Exception {
		this.allClusters = all;
		for (int i = 0; all != null && i < all.length; i++) {
			clusters.put(all[i].getName(), all[i].getEnvs());
		}
		clusters.put(clusterName, envs);
		currentAppCluster = clusterName;
		currentEnvs = envs;
	}

	public static void removeBigDistrict(String bigdistrict) {
		REMOVED_BD.add(bigdistrict);
	}

	public static void resumeBigDistrict(String bigdistrict) {
		REMOVED_BD.remove(bigdistrict);
	}

	/**
	 * 轮询当前环境的中心，中心0(跨中心)只在唯一或平级(LBS_TYPE=S)时参与
	 */
	public String getRoundRobinCenter() throws Exception {
		List centers = new ArrayList();
		Env[] envs = currentEnvs;
		for (int i = 0; i < envs.length; i++) {
			if (!centers.contains(envs[i].getCenter())) {
				centers.add(envs[i].getCenter());
			}
		}
		// With centers [0,1,2] and LBS type not "S" the rotation is over [1,2]. A lone [0] stays,
		// because only more than one center triggers the removal.
		if (centers.size() > 1 && !"S".equals(EnvConfig.getLbsType())) {
			centers.remove("0");
		}
		return (String) next("center", centers, "center");
	}

	/**
	 * 轮询当前环境中未被移除的大区
	 */
	public String getRoundRobinBigDistrict() throws Exception {
		List bds = new ArrayList();
		Env[] envs = currentEnvs;
		for (int i = 0; i < envs.length; i++) {
			// If every big district is removed, the list is empty and next throws.
			if (!bds.contains(envs[i].getBigdistrict()) && !REMOVED_BD.contains(envs[i].getBigdistrict())) {
				bds.add(envs[i].getBigdistrict());
			}
		}
		return (String) next("bd", bds, "bigdistrict");
	}

	public InitialContext getContext(String center) throws Exception {
		return contextOf(select(currentEnvs, center, null), "center " + center);
	}

	/**
	 * 心跳也要到达已被移除的大区，所以这里不看移除的大区
	 */
	public InitialContext getContextOnBigDistrict(String bigdistrict, String appCluster) throws Exception {
		return contextOf(select(getEnvs(appCluster), null, bigdistrict), "bigdistrict " + bigdistrict);
	}

	public InitialContext getCrossCenterContext(String appCluster) throws Exception {
		return contextOf(select(getEnvs(appCluster), "0", null), "center 0");
	}

	public String getCurrentAppCluster() {
		return currentAppCluster;
	}

	/**
	 * group为集群组名时切换到该集群组，为环境的group时只用该组的环境
	 */
	public synchronized void connect(String group) throws Exception {
		Env[] envs = null;
		// A name that is a cluster wins over an env group of the same name.
		if (clusters.containsKey(group)) {
			currentAppCluster = group;
			envs = (Env[]) clusters.get(group);
		} else {
			List list = new ArrayList();
			// Filters the current cluster's full env list, not currentEnvs, so a group can be
			// chosen again after narrowing. No match throws before anything else changes, but
			// currentAppCluster is set before the env lookup.
			Env[] all = (Env[]) clusters.get(currentAppCluster);
			for (int i = 0; i < all.length; i++) {
				if (group != null && group.equals(all[i].getGroup())) {
					list.add(all[i]);
				}
			}
			if (list.isEmpty()) {
				throw new Exception("no cluster or group " + group);
			}
			envs = (Env[]) list.toArray(new Env[0]);
		}
		// Contexts are cached by env name, so they are closed before the env set changes.
		// Round-robin counters are not reset.
		reconnect();
		currentEnvs = envs;
	}

	public synchronized void reconnect() throws Exception {
		// A failed close is only logged, so one bad context does not keep the others open.
		for (Iterator iter = contexts.values().iterator(); iter.hasNext();) {
			try {
				((InitialContext) iter.next()).close();
			} catch (Exception ex) {
				log.error("close context failed", ex);
			}
		}
		contexts.clear();
	}

	/**
	 * 高级模式：集群组名 -> 环境名列表；普通模式：环境group -> 环境名列表
	 */
	public Map listGroups() throws Exception {
		Map rtn = new LinkedHashMap();
		if (allClusters != null) {
			for (int i = 0; i < allClusters.length; i++) {
				if (isListed(allClusters[i])) {
					rtn.put(allClusters[i].getName(), names(allClusters[i].getEnvs(), null));
				}
			}
		} else {
			// Normal mode keys by env group. Envs of the same group write the same entry again,
			// and LinkedHashMap keeps the order in which each group first appears.
			Env[] all = (Env[]) clusters.get(currentAppCluster);
			for (int i = 0; i < all.length; i++) {
				rtn.put(all[i].getGroup(), names(all, all[i].getGroup()));
			}
		}
		return rtn;
	}

	/**
	 * Override point for leaving a cluster out of listGroups; by default every cluster is listed.
	 */
	protected boolean isListed(Cluster cluster) {
		return true;
	}

	protected Env[] getEnvs(String appCluster) {
		// An unknown or null cluster name falls back to the current envs instead of failing.
		if (appCluster == null || appCluster.equals(currentAppCluster) || !clusters.containsKey(appCluster)) {
			return currentEnvs;
		}
		return (Env[]) clusters.get(appCluster);
	}

	protected Env[] select(Env[] envs, String center, String bigdistrict) {
		List list = new ArrayList();
		for (int i = 0; i < envs.length; i++) {
			if ((center == null || center.equals(envs[i].getCenter())) && (bigdistrict == null || bigdistrict.equals(envs[i].getBigdistrict()))) {
				list.add(envs[i]);
			}
		}
		return (Env[]) list.toArray(new Env[0]);
	}

	private InitialContext contextOf(Env[] envs, String what) throws Exception {
		List list = new ArrayList();
		Collections.addAll(list, envs);
		// The counter key is only the center or district text, so clusters share a counter for the
		// same key.
		Env env = (Env) next(what, list, currentAppCluster + " " + what);
		// Lookup and create are done under the lock so that two threads cannot both create a
		// context for one env name.
		synchronized (this) {
			InitialContext ctx = (InitialContext) contexts.get(env.getName());
			if (ctx == null) {
				ctx = createContext(env);
				contexts.put(env.getName(), ctx);
			}
			return ctx;
		}
	}

	private synchronized Object next(String key, List list, String what) throws Exception {
		if (list.isEmpty()) {
			throw new Exception("no env for " + what + " in cluster " + currentAppCluster);
		}
		Integer count = (Integer) counters.get(key);
		int i = count == null ? 0 : count.intValue();
		counters.put(key, new Integer(i + 1));
		// With stored count 5 and two envs, index 5 % 2 = 1 and 6 is stored. After the count wraps
		// to Integer.MIN_VALUE, masking with MAX_VALUE gives 0, so the index never goes negative.
		return list.get((i & Integer.MAX_VALUE) % list.size());
	}

	protected static InitialContext createContext(Env env) throws Exception {
		// Each env property becomes one JNDI environment entry of the new context.
		Hashtable h = new Hashtable();
		Property[] p = env.getProperties();
		for (int i = 0; i < p.length; i++) {
			h.put(p[i].getName(), p[i].getValue());
		}
		return new InitialContext(h);
	}

	private static String names(Env[] envs, String group) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < envs.length; i++) {
			if (group == null || group.equals(envs[i].getGroup())) {
				// Joins the matching names with commas, for example "a,b". A null group lists all
				// envs.
				sb.append(sb.length() > 0 ? "," : "").append(envs[i].getName());
			}
		}
		return sb.toString();
	}
}
