/*
 * Keeps the process-wide list of environments for this application's cluster, read from ZooKeeper
 * child nodes under a configurable root path, and picks one of them per call at random or in turn.
 * getInstance builds the single instance: it gets a client from ZKClientFactory, registers a
 * children listener on the cluster path and loads the first list, and every later child change
 * reruns refreshCluster. A refresh parses node names into Env objects and, under the RANDOM or
 * LIMITEDROBIN setting, replaces the shared static array. When the set actually changed, it clears
 * BeanCache and refreshes EnvCache. Settings are read once from AIConfigManager in the static
 * block.
 */
package com.ai.appframe2.complex.service.impl.client;

import com.ai.aif.csf.zookeeper.client.api.ChildrenChangeListener;
import com.ai.aif.csf.zookeeper.client.api.ZkClient;
import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.complex.service.impl.xml.Cluster;
import com.ai.appframe2.complex.util.UUID;
import com.ai.appframe2.complex.xml.cfg.defaults.Env;
import com.ai.appframe2.complex.xml.cfg.defaults.Property;
import com.asiainfo.appframe.ext.flyingserver.org.apache.commons.lang.ArrayUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EnvConfig {

	private static transient Log log = LogFactory.getLog(EnvConfig.class);

	private static volatile EnvConfig instance = null;
	private static EnvConfig initializing = null;
	private static String lbs_type = "M";
	/**
	 * Defaults to 0, and any value of 0 or below makes getLbsEnvsFromHash keep every environment.
	 */
	private static int robin_num;
	private static int robin_base = -1;
	private static String APP_ROOT = "/crm/app";
	public static final String LBS_SELF_ALGORITHM_RANDOM = "RANDOM";
	public static final String LBS_SELF_ALGORITHM_LIMITEDROBIN = "LIMITEDROBIN";
	/**
	 * When this is null or matches neither constant, refreshCluster never assigns env.
	 */
	private static String LBS_SELF_ALGORITHM = null;// RANDOM,LIMITEDROBIN
	private static boolean COPY_SESSION_FLAG = false;
	private static ZkClient ZK_CLIENT = null;
	
	/**
	 * Readers copy this into a local before use, so a concurrent refresh cannot change the array
	 * under them partway through.
	 */
	private static volatile Env env[] = null;

	private String currentAppCluster = "cluster";

	private static AtomicInteger count = new AtomicInteger(0);
	/**
	 * Generated ids persist across refreshes, so an unchanged node set hashes them to the same
	 * subset again.
	 */
	private static final List CLIENT_ID_LIST = new ArrayList();
	static {
		// Each setting has its own try block, so one failed read leaves only that setting at its
		// default.
		try {
			String temp = AIConfigManager.getConfigItem("LBS_TYPE");
			if (StringUtils.isNotBlank(temp)) {
				if ("S".equalsIgnoreCase(temp)) { // 平级
					lbs_type = "S";
				}
			}
		} catch (Throwable ex) {
			log.error("Read LBS_TYPE Error!");
		}

		try {
			String tmp_num = AIConfigManager.getConfigItem("LBS_SELF_LIMITED_NUM");
			if (StringUtils.isNotBlank(tmp_num)) {
				// A non-numeric value throws, is caught below, and leaves robin_num at 0.
				robin_num = Integer.parseInt(tmp_num);
			}
		} catch (Throwable ex) {
			log.error("Read LBS_SELF_LIMITED_NUM Error!");
		}

		try {
			String temp = AIConfigManager.getConfigItem("LBS_SELF_ALGORITHM");
			if (StringUtils.isNotBlank(temp)) {
				LBS_SELF_ALGORITHM = temp;
			}
		} catch (Throwable ex) {
			log.error("Read LBS_SELF_ALGORITHM Error!");
		}

		try {
			String temp = AIConfigManager.getConfigItem("COPY_SESSION");
			if (StringUtils.isNotBlank(temp) && "true".equalsIgnoreCase(temp)) {
				COPY_SESSION_FLAG = Boolean.TRUE;
			}
		} catch (Throwable ex) {
			log.error("Read COPY_SESSION Error!");
		}

		try {
			String temp = AIConfigManager.getConfigItem("ENV_CATALOG");
			if (StringUtils.isNotBlank(temp)) {
				APP_ROOT = temp;
			}
		} catch (Throwable ex) {
			log.error("Read ENV_CATALOG Error!");
		}
	}

	public EnvConfig() throws Exception {
	}

	/**
	 * If initZK throws, instance stays null and initializing is cleared, so the next call starts
	 * over.
	 */
	public static EnvConfig getInstance() throws Exception {

		if (instance == null) {
			synchronized (EnvConfig.class) {
				if (instance == null && initializing == null) {
					initializing = new EnvConfig();
					try {
						initializing.initZK("");
						instance = initializing;
					} finally {
						initializing = null;
					}
				}
				// initZK reaches here again in its own thread (EnvCache) and gets the config it is building
				if (instance == null) {
					return initializing;
				}
			}
		}
		return instance;
	}

	private void initZK(String appCluster) throws Exception {

		// The listener is registered before the first load, so a change made right after
		// registration still triggers a refresh.
		ZK_CLIENT = ZKClientFactory.getZookeeperClient();

		ZK_CLIENT.getChildrenAndRegisterForeverListener(getRootCatalog() + "/" + currentAppCluster, childrenListener);

		refreshCluster();

	}

	private ChildrenChangeListener childrenListener = new ChildrenChangeListener() {
		// Ignores the path and child list it is given and rereads the whole cluster from
		// ZooKeeper.
		public void childrenChanged(String path, List<String> newChildrenList) throws Exception {
			log.error(">>>>>>>>>>>>>>>>>>>>Change clusert info begin!>>>>>>>>>>>>>>>>>>>>");
			refreshCluster();
			log.error("<<<<<<<<<<<<<<<<<<<<Change clusert info end!<<<<<<<<<<<<<<<<<<<<");
		}

	};

	public synchronized void refreshCluster() throws Exception {

		refreshCluster(buildEnvFromZK(currentAppCluster, ZK_CLIENT), Boolean.TRUE);
	}

	/**
	 * Both overloads lock on the instance, so listener and caller refreshes never interleave;
	 * fromZK is passed on only in the LIMITEDROBIN branch.
	 */
	public synchronized void refreshCluster(Env[] newEnvs, boolean fromZK) throws Exception {

		Env[] oldEnv = env;
		String lbsAlgorithm = getLBS_SELF_ALGORITHM();
		if (LBS_SELF_ALGORITHM_RANDOM.equals(lbsAlgorithm)) {
			env = newEnvs;
			// Environments are compared by toString, so a changed property counts as one deletion
			// plus one addition.
			Env deletedEnvs[] = this.getDeletedEnv(env, oldEnv);
			Env newAddedEnvs[] = this.getNewAddedEnv(env, oldEnv);
			if (deletedEnvs.length > 0 || newAddedEnvs.length > 0) {

				BeanCache.clear();
				EnvCache.refreshContextCache(deletedEnvs, newAddedEnvs);

				log.info(">>>>>Env changed!>>>>>");
				if (log.isDebugEnabled()) {

					for (int i = 0; i < deletedEnvs.length; i++) {
						log.error("Delete env:" + deletedEnvs[i].getName());
					}
				}

				if (log.isDebugEnabled()) {
					for (int i = 0; i < newAddedEnvs.length; i++) {
						log.error("Add env:" + newAddedEnvs[i].getName());
					}
				}

			} else {
				log.info(">>>>>Env hold!>>>>>");
			}
		} else if (LBS_SELF_ALGORITHM_LIMITEDROBIN.equals(lbsAlgorithm)) {
			env = EnvConfig.getLbsEnvsFromHash(newEnvs);
			Env deletedEnvs[] = this.getDeletedEnv(env, oldEnv);
			Env newAddedEnvs[] = this.getNewAddedEnv(env, oldEnv);
			if (deletedEnvs.length > 0 || newAddedEnvs.length > 0) {
				BeanCache.clear();
				EnvCache.refreshContextCache(env,fromZK);
			}
		}

	}

	/**
	 * Null arrays count as empty. Example: old [a, b] and new [b, c] give deleted [a], and
	 * getNewAddedEnv gives [c].
	 */
	private Env[] getDeletedEnv(Env[] newEnvs, Env[] oldEnvs) {
		if (newEnvs == null) {
			newEnvs = new Env[0];
		}
		if (oldEnvs == null) {
			oldEnvs = new Env[0];
		}
		List deletedEnvs = new ArrayList();
		for (int i = 0; i < oldEnvs.length; i++) {
			Env oldEnv = oldEnvs[i];
			String oldEnvString = oldEnv.toString();
			boolean deleted = true;
			for (int j = 0; j < newEnvs.length; j++) {
				Env newEnv = newEnvs[j];
				if (oldEnvString.equals(newEnv.toString())) {
					deleted = false;
					break;
				}
			}
			if (deleted) {
				deletedEnvs.add(oldEnv);
			}
		}
		return (Env[]) deletedEnvs.toArray(new Env[deletedEnvs.size()]);
	}

	private Env[] getNewAddedEnv(Env[] newEnvs, Env[] oldEnvs) {
		if (newEnvs == null) {
			newEnvs = new Env[0];
		}
		if (oldEnvs == null) {
			oldEnvs = new Env[0];
		}
		List newAddedEnvs = new ArrayList();
		for (int i = 0; i < newEnvs.length; i++) {
			Env newEnv = newEnvs[i];
			String newEnvString = newEnv.toString();
			boolean added = true;
			for (int j = 0; j < oldEnvs.length; j++) {
				Env oldEnv = oldEnvs[j];
				if (newEnvString.equals(oldEnv.toString())) {
					added = false;
					break;
				}
			}
			if (added) {
				newAddedEnvs.add(newEnv);
			}
		}

		return (Env[]) newAddedEnvs.toArray(new Env[newAddedEnvs.size()]);
	}

	/**
	 * Example: with five environments and a limit of 2, two distinct environments come back; with
	 * two or fewer, or a limit of 0, the input is returned as is.
	 */
	private static Env[] getLbsEnvsFromHash(Env[] allEnvs) {

		if (ArrayUtils.isEmpty(allEnvs)) {
			return new Env[0];
		}

		if (allEnvs.length <= EnvConfig.getLbsNum() || EnvConfig.getLbsNum() <= 0) {
			return allEnvs;
		}

		List shards = new ArrayList();
		for (int i = 0; i < allEnvs.length; i++) {
			Env e = allEnvs[i];
			shards.add(new ConsistentHash.Node(e.getName(), e));
		}
		ConsistentHash hashing = new ConsistentHash(shards);
		int num = EnvConfig.getLbsNum();
		List result = new ArrayList();

		// a client id that maps to no node or to an already chosen one is dropped and replaced
		for (int i = 0; i < num;) {

			// After a removal the list drops below num, so one fresh id is appended and the next
			// pass tries the id that has shifted into index i. Example: num 2, with k1 and k2 both
			// mapping to A; k2 is removed and new k3 is tried at index 1.
			if (CLIENT_ID_LIST.size() < num) {
				CLIENT_ID_LIST.add(UUID.getID());
			}
			String key = (String) CLIENT_ID_LIST.get(i);

			ConsistentHash.Node node = hashing.getRealNodeByKey(key);
			if (node == null || result.contains(node.getValue())) {
				CLIENT_ID_LIST.remove(key);
			} else {
				i++;
				result.add((Env) node.getValue());
			}
		}

		return (Env[]) result.toArray(new Env[result.size()]);
	}

	/**
	 * Returns null, not an empty array, when the root has no children. Only the part of each child
	 * name before "?" is the cluster name.
	 */
	public Cluster[] buildClustersFromZK(ZkClient client) throws Exception {
		String path = getRootCatalog();
		List list = client.getChildren(path);
		Cluster[] cls = null;
		if (list != null && list.size() > 0) {
			cls = new Cluster[list.size()];
			Iterator it = list.iterator();
			for (int i = 0; it.hasNext(); i++) {
				cls[i] = new Cluster();
				String clusterName = (String) it.next();
				if (StringUtils.isNotBlank(clusterName) && clusterName.indexOf("?") > -1) {
					clusterName = clusterName.substring(0, clusterName.indexOf("?"));
				}
				cls[i].setName(clusterName);
				Env[] envOfCluster = buildEnvFromZK(clusterName, client);

				for (int j = 0; envOfCluster != null && envOfCluster.length > 0 && j < envOfCluster.length; j++) {
					cls[i].addEnv(envOfCluster[j]);
				}

			}
		}

		return cls;
	}

	public Env[] buildEnvFromZK(String clusterName, ZkClient client) throws Exception {
		String path = getRootCatalog() + "/" + clusterName;

		List list = client.getChildren(path);
		Env[] envs = null;
		if (list != null && list.size() > 0) {
			List envlist = new ArrayList();
			Iterator it = list.iterator();
			while (it.hasNext()) {
				Env env = new Env();
				String url = (String) it.next();
				if (StringUtils.isNotBlank(url) && url.indexOf(":::") > -1) {
					url = url.replace(":::", "://");
				}
				String params[] = url.split("\\?");
				if (params != null && params.length > 1 && (!StringUtils.isBlank(params[0]) && !"null".equalsIgnoreCase(params[0]))) {
					env.setName(params[0]);
					params = params[1].split("&");

					for (int j = 0; params != null && j < params.length; j++) {

						if (params[j].startsWith("center=")) {
							env.setCenter(params[j].replace("center=", ""));
						} else if (params[j].startsWith("bigdistrict=")) {
							env.setBigdistrict(params[j].replace("bigdistrict=", ""));
						} else if (params[j].startsWith("group=")) {
							env.setGroup(params[j].replace("group=", ""));
						} else {
							// Pairs that do not split into exactly two parts, such as "a=" or
							// "a=b=c", are dropped.
							String tmp[] = params[j].split("=");
							if (tmp != null && tmp.length == 2) {
								Property property = new Property();
								property.setName(tmp[0]);
								property.setValue(tmp[1]);
								env.addProperty(property);
							}
						}
					}

					// Missing fields get defaults: center "0", group "normal", bigdistrict "0".
					if (StringUtils.isBlank(env.getCenter())) {
						env.setCenter("0");
					}
					if (StringUtils.isBlank(env.getGroup())) {
						env.setGroup("normal");
					}
					if (StringUtils.isBlank(env.getBigdistrict())) {
						env.setBigdistrict("0");
					}
					envlist.add(env);
				}

			}
			envs = (Env[]) envlist.toArray(new Env[envlist.size()]);
		}
		return envs == null ? new Env[0] : envs;
	}

	public static String getLbsType() {
		return lbs_type;
	}

	public static Env[] getEnvS() {
		return env;
	}

	/**
	 * Exact name match against the current list. Returns null for a blank name, an empty list or
	 * no match.
	 */
	public static Env getEnvByName(String envName) {
		Env[] envs = env;
		if (StringUtils.isBlank(envName) || ArrayUtils.isEmpty(envs)) {
			return null;
		}

		for (int i = 0; i < envs.length; i++) {
			Env e = envs[i];
			if (envName.equals(e.getName())) {
				return e;
			}
		}
		return null;
	}

	public static String getLBS_SELF_ALGORITHM() {
		return LBS_SELF_ALGORITHM;
	}

	public static int getLbsNum() {
		return robin_num;
	}

	public static boolean getSessionCopyFlag() {
		return COPY_SESSION_FLAG;
	}

	public String getCurrentAppCluster() {
		return currentAppCluster;
	}

	public static Env appLbsRandomEnv() {
		Env[] envs = env;
		if (ArrayUtils.isEmpty(envs)) {
			return null;
		}

		Random random = new Random();

		return envs[random.nextInt(envs.length)];
	}

	/**
	 * The shared counter is 1-based, so with three environments counts 1, 2 and 3 select indexes
	 * 0, 1 and 2. Once it passes the array length it is reset and index 0 is returned.
	 */
	public static Env appLbsRoundRobinEnv() {
		Env[] envs = env;
		if (ArrayUtils.isEmpty(envs)) {
			return null;
		}

		int num_p = count.incrementAndGet();
		if (num_p > envs.length) {
			count.set(0);
			num_p = 1;
		}

		return envs[num_p - 1];
	}

	public static String getRootCatalog() {
		return APP_ROOT;
	}

	public Cluster[] getClustersFromZk() throws Exception {
		return buildClustersFromZK(ZK_CLIENT);

	}

	/**
	 * Builds the instance against the configured ZooKeeper and reads every cluster under the root.
	 */
	public static void main(String args[]) throws Exception {
		System.out.println("=========" + getInstance().getSessionCopyFlag());

		getInstance().getClustersFromZk();
		System.out.println("+++++++++");
	}
}
