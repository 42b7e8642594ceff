/*
 * Extends UipEnvCache so that, when the self load-balancing algorithm is configured, every context
 * request ignores its center, big district or cluster argument. It returns instead the context of
 * an environment chosen by EnvConfig. Those contexts live in one static name -> InitialContext map
 * guarded by the class lock. The two refreshContextCache methods fill and prune the map, and they
 * share it with the EnvCheck timer task built on the first call of the Env[]/boolean refresh.
 * Without the algorithm, each call goes to UipEnvCache.
 */
package com.ai.appframe2.complex.service.impl.client;

import com.ai.appframe2.complex.service.impl.uip.UipEnvCache;
import com.ai.appframe2.complex.service.impl.xml.Cluster;
import com.ai.appframe2.complex.xml.cfg.defaults.Env;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;

import javax.naming.InitialContext;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Esb的环境缓存；配置了LBS_SELF_ALGORITHM(自负载均衡)时，环境来自ZooKeeper(EnvConfig)，
 * 每次按RANDOM或LIMITEDROBIN选一个环境，取其InitialContext
 */
public class EnvCache extends UipEnvCache {

	private static transient Log log = LogFactory.getLog(EnvCache.class);

	/**
	 * 自负载均衡的环境名 -> InitialContext
	 */
	private static final HashMap CTX_BY_ENV = new HashMap();

	/**
	 * Created once by the first Env[]/boolean refresh; later refreshes only update it.
	 */
	private static EnvCheck ENV_CHECK = null;

	static {
		// In self-LBS mode EnvConfig is initialized as soon as this class loads; a failure becomes
		// an unchecked exception, so class initialization itself fails.
		if (isSelfLbs()) {
			try {
				EnvConfig.getInstance();
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	public EnvCache(Env[] envs) throws Exception {
		super(envs);
	}

	public EnvCache(Env[] envs, Cluster[] all, String clusterName) throws Exception {
		super(envs, all, clusterName);
	}

	public InitialContext getContext(String center) throws Exception {
		return isSelfLbs() ? getSelfLbsContext() : super.getContext(center);
	}

	public InitialContext getContextOnBigDistrict(String bigdistrict, String appCluster) throws Exception {
		return isSelfLbs() ? getSelfLbsContext() : super.getContextOnBigDistrict(bigdistrict, appCluster);
	}

	public InitialContext getCrossCenterContext(String appCluster) throws Exception {
		return isSelfLbs() ? getSelfLbsContext() : super.getCrossCenterContext(appCluster);
	}

	/**
	 * RANDOM模式：关闭删除的环境，为新增的环境建立InitialContext
	 */
	public static synchronized void refreshContextCache(Env[] deleted, Env[] added) throws Exception {
		// Null arrays count as empty; removing an unknown name yields null, which close ignores.
		for (int i = 0; deleted != null && i < deleted.length; i++) {
			close((InitialContext) CTX_BY_ENV.remove(deleted[i].getName()));
		}
		for (int i = 0; added != null && i < added.length; i++) {
			CTX_BY_ENV.put(added[i].getName(), createContext(added[i]));
		}
	}

	/**
	 * LIMITEDROBIN模式：InitialContext正好对应envs；第一次建立并定时执行EnvCheck，以后刷新它的心跳服务，
	 * fromZK为true(来自ZooKeeper的变化)时清除它的出错记录
	 */
	public static synchronized void refreshContextCache(Env[] envs, boolean fromZK) throws Exception {
		Set names = new HashSet();
		for (int i = 0; envs != null && i < envs.length; i++) {
			names.add(envs[i].getName());
			// Existing contexts are kept, so environments that are still listed are not
			// reconnected.
			if (!CTX_BY_ENV.containsKey(envs[i].getName())) {
				CTX_BY_ENV.put(envs[i].getName(), createContext(envs[i]));
			}
		}
		for (Iterator iter = CTX_BY_ENV.keySet().iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			// Names missing from envs are closed and dropped; removing through the iterator avoids
			// ConcurrentModificationException on the HashMap.
			if (!names.contains(name)) {
				close((InitialContext) CTX_BY_ENV.get(name));
				iter.remove();
			}
		}
		if (ENV_CHECK == null) {
			// The checker receives the live map, not a copy, and runs on a daemon Timer every
			// CHECK_INTERVAL milliseconds after a first delay of the same length.
			ENV_CHECK = new EnvCheck(CTX_BY_ENV);
			new Timer(true).schedule(ENV_CHECK, EnvCheck.CHECK_INTERVAL, EnvCheck.CHECK_INTERVAL);
		} else {
			ENV_CHECK.refreshCheckSV(CTX_BY_ENV, fromZK);
		}
	}

	static boolean isSelfLbs() {
		return StringUtils.isNotBlank(EnvConfig.getLBS_SELF_ALGORITHM());
	}

	private static synchronized InitialContext getSelfLbsContext() throws Exception {
		// Only the RANDOM value picks a random environment; any other configured value uses the
		// round-robin pick.
		Env env = EnvConfig.LBS_SELF_ALGORITHM_RANDOM.equals(EnvConfig.getLBS_SELF_ALGORITHM()) ? EnvConfig.appLbsRandomEnv() : EnvConfig.appLbsRoundRobinEnv();
		// A chosen environment that has no built context in the map fails the call, and so does no
		// environment at all.
		if (env == null || !CTX_BY_ENV.containsKey(env.getName())) {
			throw new Exception("no self-LBS env" + (env == null ? "" : " " + env.getName()));
		}
		return (InitialContext) CTX_BY_ENV.get(env.getName());
	}

	private static void close(InitialContext ctx) {
		// Close failures are only logged, so one bad context does not stop a refresh from handling
		// the remaining environments.
		try {
			if (ctx != null) {
				ctx.close();
			}
		} catch (Exception ex) {
			log.error("close context failed", ex);
		}
	}
}
