/*
 * Builds the client-side proxy that turns a service interface or id into a remote client object
 * and decides which environment cache, cluster and center each call goes to. The static
 * initializer reads the service, DAO, server and client configuration once into shared static
 * maps. That includes the package-to-cluster routing, the business-center-to-cluster links, an
 * optional region-to-big-district table, and a daemon timer task. getService and
 * getCrossCenterService validate the name, then go through getSVObject or getCrossCenterSVObject
 * to getEJBObject, which picks an EasyEnvCache and asks EasyBeanCache for the remote object before
 * wrapping it in the interface's client class. The control methods read and rewrite the same maps
 * at runtime; connect repoints APPCLUSTERMAP so later lookups route to another cluster, and each
 * switch or reconnect clears EasyBeanCache for that center and bumps BaseClient's global version.
 */
package com.ai.appframe2.complex.service.impl;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.complex.center.CenterFactory;
import com.ai.appframe2.complex.self.service.check.interfaces.ICheckSV;
import com.ai.appframe2.complex.service.impl.client.BaseClient;
import com.ai.appframe2.complex.service.impl.easy.EasyBeanCache;
import com.ai.appframe2.complex.service.impl.easy.EasyCheckThread;
import com.ai.appframe2.complex.service.impl.easy.EasyEnvCache;
import com.ai.appframe2.complex.service.impl.xml.Cluster;
import com.ai.appframe2.complex.service.impl.xml.Connect;
import com.ai.appframe2.complex.service.impl.xml.EnvXmlHelper;
import com.ai.appframe2.complex.service.interfaces.IServiceClientControlNew;
import com.ai.appframe2.complex.service.interfaces.IServiceInvoke;
import com.ai.appframe2.complex.util.MiscHelper;
import com.ai.appframe2.complex.util.RuntimeServerUtil;
import com.ai.appframe2.complex.util.StringLengthDescComparator;
import com.ai.appframe2.complex.xml.XMLHelper;
import com.ai.appframe2.complex.xml.cfg.daos.Dao;
import com.ai.appframe2.complex.xml.cfg.defaults.Env;
import com.ai.appframe2.complex.xml.cfg.defaults.Property;
import com.ai.appframe2.complex.xml.cfg.services.Service;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.json.JsonUtil;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 这个版本的客户端代理为了实现对客户端节点的负载均衡和切换控制 <br>
 * 1、动态读取client.xml配置文件，获取所有的真实的Environment List配置 <br>
 * 2、建立相关的缓存 <br>
 * 3、实现负载均衡 <br>
 * 4、实现集群组的动态切换和使用 <br>
 */
public class EasyClientServiceInvokeImpl implements IServiceInvoke, IServiceClientControlNew {

	private static transient Log log = LogFactory.getLog(EasyClientServiceInvokeImpl.class);

	// 服务名,服务对象映射
	protected static HashMap SERVICES_DEFINE = new HashMap();

	// DAO 名,DAO对象映射
	protected static HashMap DAOS_DEFINE = new HashMap();

	// 环境名,环境对象映射
	protected static HashMap ENV_CACHES = new HashMap();

	/**
	 * Cluster name to Cluster object; filled only in advanced mode, so in the default mode
	 * getEJBObject finds no cluster and skips the no-cross check.
	 */
	protected static HashMap APPCLUSTERS = new HashMap();

	// 无业务中心模式下的默认环境组名
	private static String DEFAULT_ENV_NAME = "NO_BUSICENTER";

	// 每个环境组对应中心
	protected static HashMap APPCLUSTER_BUSICENTER = new HashMap();

	// 每个环境组反向映射CENTER
	protected static HashMap BUSICENTER_APPCLUSTER = new HashMap();

	// 每个业务中心所使用的环境组
	protected static HashMap APPCLUSTERMAP = new HashMap();

	/**
	 * 大区初始化模式，最后要根据这个参数来决定是否大区初始化
	 */
	public static boolean BIG_DISTRICT_MODE = false;

	// 如果大区为使用模式，会自动加载这份注册文件，
	protected static HashMap BIG_DISTRICT_MAPPING = new HashMap();
	
	/**
	 * 本地如果不知道是哪个region的机器，可以设置一个固定的region列表用来轮循获取当前可用大区
	 */
	protected static HashMap RR_REGION_MAP = new HashMap();

	/**
	 * 集群组和包路径的对应关系，只在业务中心单元化的时候使用
	 */
	protected static HashMap CENTER_SERVICES_PKG_CLUSTER = new HashMap();

	/**
	 * 每条服务应该使用的集群
	 */
	protected static HashMap CLAZZ_CLUSTER_CACHE = new HashMap();

	// ------------------------------------------------------------------------
	// 需要配置加入以下项目
	// ------------------------------------------------------------------------

	// 加入一个约定，如果是需要单元化的服务，则必须加上以下的配置
	// <service id="com.ai.cloos.iface.action.interfaces.
	// ISystemConfigActionRemote" type="center-service" className="">
	// <property name="package" value="com.ai.cloos.iface.service.java"/>
	// <property name="busi-center" value="cloos-only"/>
	// </service>

	/**
	 * 业务中心的类型标识
	 */
	private static String CENTER_SERVICE_TYPE = "center-service";

	/**
	 * 业务中心的service包标识
	 */
	private static String CENTER_SERVICE_PKG = "package";

	/**
	 * 业务中心的service业务中心标识
	 */
	private static String CENTER_SERVICE_CENTER = "busi-center";

	/**
	 * 单元化service对应的包路径
	 */
	private static String[] SERVICE_PKGS = null;

	// 大区模式下的检查线程
	private static EasyCheckThread checkThread = null;

	static {
		// All loading runs in one try block; any Throwable is rethrown as a RuntimeException, so a
		// bad configuration makes loading this class fail instead of leaving half-filled maps.
		try {

			// Package prefix to business-center name, built from the center-service entries only.
			Map service_center = new HashMap();
			Service[] services = XMLHelper.getInstance().getServices();

			// 区分单元化的center-service定义与普通service定义
			for (int i = 0; i < services.length; i++) {
				Service service = services[i];
				// center-service entries never enter SERVICES_DEFINE, so getService(String) cannot
				// find them by id; they only feed the package routing.
				if (service.getType().equalsIgnoreCase(CENTER_SERVICE_TYPE)) {
					// 特殊的service
					Property[] p = service.getPropertys();
					String pkg = null;
					String cb = null;
					for (int j = 0; j < p.length; j++) {
						if (p[j].getName().equalsIgnoreCase(CENTER_SERVICE_PKG)) {
							pkg = p[j].getValue().trim();
						} else if (p[j].getName().equalsIgnoreCase(CENTER_SERVICE_CENTER)) {
							cb = p[j].getValue().trim();
						}
					}
					// Two center-service entries with the same package value overwrite each other,
					// and the later one in the array wins.
					service_center.put(pkg, cb);
				} else {
					// Services with a duplicate id replace earlier ones silently; only an id clash
					// with a DAO is rejected below.
					SERVICES_DEFINE.put(service.getId(), services[i]);
				}
			}

			Dao[] daos = XMLHelper.getInstance().getDaos();
			for (int i = 0; i < daos.length; i++) {
				DAOS_DEFINE.put(daos[i].getId(), daos[i]);
			}

			// 判断XML文件是否定义对象重复
			Set servicekeys = SERVICES_DEFINE.keySet();
			// Any id defined both as a service and as a DAO stops initialization with the
			// define_warn message.
			for (Iterator iter = servicekeys.iterator(); iter.hasNext();) {
				String item = (String) iter.next();
				if (DAOS_DEFINE.containsKey(item)) {
					throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.define_warn"));
				}
			}

			// 判断是否采用高级配置模式
			boolean isAdvance = false;
			String serverXmlPath = null;
			String clientXmlPath = null;
			// The proxy class properties turn on advanced mode (only when isAdvance equals true,
			// ignoring case) and give the server and client XML paths.
			Property[] objProperty = XMLHelper.getInstance().getDefaults().getProxy().getClazz().getProperties();
			if (objProperty != null) {
				for (int i = 0; i < objProperty.length; i++) {
					if (objProperty[i].getName().equalsIgnoreCase("isAdvance") && objProperty[i].getValue().equalsIgnoreCase("true")) {
						isAdvance = true;
					} else if (objProperty[i].getName().equalsIgnoreCase("server")) {
						serverXmlPath = objProperty[i].getValue().trim();
					} else if (objProperty[i].getName().equalsIgnoreCase("client")) {
						clientXmlPath = objProperty[i].getValue().trim();
					}
				}
			}
			// Cluster name to its Env array; in advanced mode this becomes envMap and feeds one
			// EasyEnvCache per cluster.
			Map advanceEnvMap = new HashMap();
			Cluster[] objCluster = null;
			if (isAdvance) {
				// Advanced mode needs both paths, because clusters come from the server file and
				// this server's connections come from the client file.
				if (StringUtils.isBlank(serverXmlPath)) {
					// 对不起， 参数 “Server” 的值不能为空！
					throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.define_advance_noserver"));
				}
				if (StringUtils.isBlank(clientXmlPath)) {
					// 对不起， 参数 “Client” 的值不能为空！
					throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.define_advance_noclient"));
				}
				objCluster = EnvXmlHelper.getApp(serverXmlPath).getClusters();
				for (int i = 0; i < objCluster.length; i++) {
					APPCLUSTERS.put(objCluster[i].getName(), objCluster[i]);
					advanceEnvMap.put(objCluster[i].getName(), objCluster[i].getEnvs());
					// Only the first cluster's bigdistrictflag can switch on BIG_DISTRICT_MODE;
					// the flag on any later cluster is ignored.
					if (i == 0 && !StringUtils.isBlank(objCluster[i].getBigdistrictflag()) && objCluster[i].getBigdistrictflag().trim().equalsIgnoreCase("true")) {
						BIG_DISTRICT_MODE = true;
					}

					// 允许跨中心的集群组必须包含中心[0]
					if (!objCluster[i].isNoCross()) {
						// A cluster that allows cross-center calls must hold an env with center
						// "0", since getEJBObject serves cross-center requests as center 0.
						boolean isCrossCenter = false;
						Env[] env = objCluster[i].getEnvs();
						for (int j = 0; j < env.length; j++) {
							if ("0".equals(env[j].getCenter())) {
								isCrossCenter = true;
								break;
							}
						}
						if (!isCrossCenter) {
							throw new Exception("Cluster:" + objCluster[i].getName() + " must need one center[0]");
						}
					}

					// Records each cluster's business center; the value "all" is later treated as
					// matching every center in connect, listGroups and getCurrentAppCluster.
					APPCLUSTER_BUSICENTER.put(objCluster[i].getName(), objCluster[i].getBusicenter());
				}
				// advanceEnvMap is never null here, so this check fires when the server file
				// defines no clusters.
				if (advanceEnvMap == null || advanceEnvMap.size() == 0) {
					// server.xml没有发现任何配置的环境组cluster
					throw new Exception("cluster of envs unfind！");
				}
				System.out.println(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.use_advance"));
				if (BIG_DISTRICT_MODE) {
					System.out.println(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.cluster_use_advance"));
					// The region routing table is read from the context class loader; its keys are
					// the region ids that getEJBObject looks up, and its values are big-district
					// names.
					InputStream bigdistrictIO = Thread.currentThread().getContextClassLoader().getResourceAsStream("bigdistrict.properties");
					if (bigdistrictIO == null) {
						// 对不起，大区路由表中无法找到对应配置文件bigdistrict.properties!
						throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.define_find_properties_warn"));
					}
					Properties p = new Properties();
					try {
						p.load(bigdistrictIO);
					} finally {
						// The stream is closed in finally, so it is released even when load
						// throws.
						bigdistrictIO.close();
					}
					Set set = p.keySet();
					for (Iterator iter = set.iterator(); iter.hasNext();) {
						String item = (String) iter.next();
						// Keys and values are trimmed, so a line like " R1 = D1 " maps R1 to D1.
						BIG_DISTRICT_MAPPING.put(item.trim(), p.getProperty(item).trim());
					}
					System.out.println(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.bigdistrict_mapping", new String[] { BIG_DISTRICT_MAPPING.toString() }));
				} else {
					System.out.println(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.cluster_not_use_advance"));
				}
			}

			// In the default mode there is a single entry, keyed by DEFAULT_ENV_NAME, holding the
			// proxy's Env array from the defaults section.
			Map envMap = new HashMap();
			if (isAdvance) {
				envMap = advanceEnvMap;
			} else {
				Env[] env = XMLHelper.getInstance().getDefaults().getProxy().getEnvs();
				envMap.put(DEFAULT_ENV_NAME, env);
			}

			if (envMap == null || envMap.isEmpty()) {
				// client配置文件中的defaults没有发现配置
				throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.define_defaults.setwarn"));
			}

			// 获取当前服务器对应的名称
			String clientName = RuntimeServerUtil.getServerName();
			// The server name is required because it is matched against the connect entries of the
			// client file just below.
			if (StringUtils.isBlank(clientName)) {
				// 请配置对应client.xml的business-system或则<client><servers>
				throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.define_setwarn"));
			}

			Map center_cluser = new HashMap();
			// Only connect entries whose name equals this server's name, ignoring case, are kept;
			// they give business center to configured cluster.
			Connect[] connects = EnvXmlHelper.getClient(clientXmlPath).getConnects();
			for (int i = 0; i < connects.length; i++) {
				if (connects[i].getName().equalsIgnoreCase(clientName)) {

					// APPCLUSTERMAP starts as an identity map from configured cluster to itself;
					// connect later changes the value to the cluster in current use. If two
					// entries share a business center, the later cluster replaces the earlier one
					// in center_cluser.
					center_cluser.put(connects[i].getBusicenter(), connects[i].getAppcluster());
					APPCLUSTERMAP.put(connects[i].getAppcluster(), connects[i].getAppcluster());
				}
			}

			// Every business center named by a center-service must have a connect entry for this
			// server, or startup fails.
			for (Iterator iter = service_center.values().iterator(); iter.hasNext();) {
				String busiCenter = (String) iter.next();
				boolean isFound = false;
				for (Iterator iter2 = center_cluser.keySet().iterator(); iter2.hasNext();) {
					String bCenter = (String) iter2.next();
					if (busiCenter.equals(bCenter)) {
						isFound = true;
					}
				}
				if (!isFound) {
					throw new Exception("使用业务中心名字" + busiCenter + ", 但没有找到相关的集群组配置信息");
				}
			}

			// Every cluster reached through a connect entry must exist in the server file; in the
			// default mode APPCLUSTER_BUSICENTER is empty, so any matching connect entry fails
			// here.
			for (Iterator iter2 = center_cluser.values().iterator(); iter2.hasNext();) {
				String appCluster = (String) iter2.next();
				boolean isFound = false;
				for (Iterator iter21 = APPCLUSTER_BUSICENTER.keySet().iterator(); iter21.hasNext();) {
					String cAppCluster = (String) iter21.next();
					if (appCluster.equals(cAppCluster)) {
						isFound = true;
					}
				}
				if (!isFound) {
					throw new Exception("业务中心对应使用到集群组" + appCluster + ", 但没有相关配置");
				}
			}

			List pkg_list = new ArrayList();
			for (Iterator ipc = service_center.entrySet().iterator(); ipc.hasNext();) {
				Map.Entry entry = (Map.Entry) ipc.next();

				// Package prefix to the configured cluster of its business center, the table
				// getClusterName scans.
				CENTER_SERVICES_PKG_CLUSTER.put(entry.getKey(), center_cluser.get(entry.getValue()));
				pkg_list.add(entry.getKey());
			}

			SERVICE_PKGS = (String[]) pkg_list.toArray(new String[0]);
			// getClusterName takes the first package in this array that matches, so this sort
			// decides which package wins when several match one interface.
			Arrays.sort(SERVICE_PKGS, new StringLengthDescComparator());

			if (isAdvance) {
				for (Iterator envit = envMap.entrySet().iterator(); envit.hasNext();) {
					Map.Entry entry = (Map.Entry) envit.next();
					String key = (String) entry.getKey();
					Env[] value = (Env[]) entry.getValue();
					String busiCenter = (String) APPCLUSTER_BUSICENTER.get(key);

					// Each cluster gets its own cache, which is given every Cluster and its
					// business center.
					EasyEnvCache envCache = new EasyEnvCache(value, objCluster, key, busiCenter);
					ENV_CACHES.put(key, envCache);
					// For each business center only the first cluster met in this HashMap's
					// iteration that this server connects to is recorded; the order of HashMap
					// iteration is not defined.
					if (BUSICENTER_APPCLUSTER.get(busiCenter) == null && center_cluser.values().contains(key)) {
						BUSICENTER_APPCLUSTER.put(busiCenter, key);
					}
				}

				List appclusters = new ArrayList();
				for (Iterator iter = BUSICENTER_APPCLUSTER.values().iterator(); iter.hasNext();) {
					String appCluster = (String) iter.next();
					appclusters.add(appCluster);
				}

				StringBuffer sb = new StringBuffer("\n");
				// Sorted only so the startup log lists clusters in a stable order.
				Collections.sort(appclusters);
				for (int i = 0; i < appclusters.size(); i++) {
					sb.append(appclusters.get(i) + "; \n");
				}
				System.out.println(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.use_cluster", new String[] { sb.toString() }));

				for (int i = 0; i < appclusters.size(); i++) {
					String appCluster = (String) appclusters.get(i);
					// Prints the env settings of each cluster in use, with its business center.
					Env[] advanceEnv = (Env[]) advanceEnvMap.get(appCluster);
					System.out.println("*** 集群配置信息:" + appCluster + ", 业务中心:" + APPCLUSTER_BUSICENTER.get(appCluster) + " ***");
					for (int j = 0; j < advanceEnv.length; j++) {
						System.out.println(advanceEnv[j].toString());
					}
				}
			} else {
				// The default mode builds one cache with no cluster or center data; getEJBObject
				// falls back to it when no cluster resolves.
				EasyEnvCache envCache = new EasyEnvCache((Env[]) envMap.get(DEFAULT_ENV_NAME), DEFAULT_ENV_NAME);
				ENV_CACHES.put(DEFAULT_ENV_NAME, envCache);

			}

			// 如果大区初始化模式，需要作检查线程
			if (BIG_DISTRICT_MODE) {
				// Defaults are a 5 minute start delay (300000 ms) and a 30 second period;
				// checkStartSeconds and checkIntervalSeconds override them in seconds, so a value
				// of 10 gives 10000 ms. Values that fail isNumeric keep the default.
				int start = 5 * 60 * 1000;
				int interval = 30 * 1000;
				if (objProperty != null) {
					for (int i = 0; i < objProperty.length; i++) {
						if (objProperty[i].getName().equalsIgnoreCase("checkIntervalSeconds")) {
							if (!StringUtils.isBlank(objProperty[i].getValue()) && StringUtils.isNumeric(objProperty[i].getValue())) {
								interval = Integer.parseInt(objProperty[i].getValue().trim()) * 1000;
							}
						} else if (objProperty[i].getName().equalsIgnoreCase("checkStartSeconds")) {
							if (!StringUtils.isBlank(objProperty[i].getValue()) && StringUtils.isNumeric(objProperty[i].getValue())) {
								start = Integer.parseInt(objProperty[i].getValue().trim()) * 1000;
							}
						}
					}
				}
				// A daemon timer, so the check task does not keep the JVM running.
				Timer timer = new Timer(true);
				// The task gets the region table and the values view of BUSICENTER_APPCLUSTER.
				checkThread = new EasyCheckThread(BIG_DISTRICT_MAPPING, BUSICENTER_APPCLUSTER.values());
				timer.schedule(checkThread, start, interval);
			}

			// 是否配置了轮询大区参数?若未配置则固定使用后台接口对应的大区
			String strRrRegionIds = AIConfigManager.getConfigItem("RR_REGIONIDS");
			// RR_REGIONIDS is split on commas, empty tokens dropped, each trimmed and uppercased;
			// " r1, R2 ," gives {R1, R2}. Without it the map holds only X, so any other user
			// REGION_ID is looked up in the region table in getEJBObject.
			if (!StringUtils.isBlank(strRrRegionIds)) {
				String[] tmp = StringUtils.split(strRrRegionIds, ",");
				if (tmp != null && tmp.length > 0) {
					for (int i = 0; i < tmp.length; i++) {
						if (!StringUtils.isBlank(tmp[i])) {
							String regionId = tmp[i].trim().toUpperCase();
							RR_REGION_MAP.put(regionId, regionId);
						}
					}
					log.error("Round robin region_ids:" + RR_REGION_MAP.toString());
				}
			} else {
				// 若未配置轮询大区,默认采用后台配置的RegionId
				RR_REGION_MAP.put("X", "X");
			}
		} catch (Throwable ex) {
			// Checked and unchecked failures alike surface as a RuntimeException during class
			// initialization.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * The name check only asks whether "SV" occurs anywhere in the class name; a name without SV
	 * but with DAO gets the DAO message, and any other name gets the general message.
	 */
	@SuppressWarnings({ "rawtypes", "unused" })
	public Object getCrossCenterService(Class interfaceClass) {
		if (log.isInfoEnabled()) {
			log.info(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.warn"));
		}
		Object rtn = null;
		try {
			if (StringUtils.lastIndexOf(interfaceClass.getName(), "SV") == -1) {
				if (StringUtils.lastIndexOf(interfaceClass.getName(), "DAO") != -1) {
					throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.nosupport_dao"));
				}
				throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.exception", new String[] { interfaceClass.getName() }));
			}
			Class implClass = null;
			// No implementation class is passed; the client is built from the interface alone.
			rtn = getCrossCenterSVObject(interfaceClass, implClass); // impl可以为null
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return rtn;
	}

	@SuppressWarnings({ "rawtypes", "unused" })
	public Object getCrossCenterService(String serviceId) {
		if (log.isInfoEnabled()) {
			log.info(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.becare_use_getcross"));
		}
		Object rtn = null;
		try {
			boolean isFound = false;
			// DAO ids are rejected before the service lookup, so a DAO can never be returned
			// through this proxy.
			if (DAOS_DEFINE.containsKey(serviceId)) {
				throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.dao.warn"));
			}

			if (!isFound && SERVICES_DEFINE.containsKey(serviceId)) {
				Service service = (Service) SERVICES_DEFINE.get(serviceId);
				Property[] properties = service.getPropertys();

				// 判断class名称必须和service里面的className和implClass匹配
				String interfaceClass = MiscHelper.getInterfaceClassByPropertyAndServiceId(serviceId, properties);
				Class implClass = null;
				rtn = getCrossCenterSVObject(Class.forName(interfaceClass), implClass);
				isFound = true;
			}

			// Ids not in the service definitions are treated as fully qualified class names and
			// must pass the same SV and DAO name checks.
			if (!isFound) { // 最后，如果在XML中没有发现定义，则用类名处理
				if (StringUtils.lastIndexOf(serviceId, "SV") == -1) {
					if (StringUtils.lastIndexOf(serviceId, "DAO") != -1) {
						throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.dao.warn"));
					}
					throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.exception", new String[] { serviceId }));
				}
				Class impl = null;
				rtn = getCrossCenterSVObject(Class.forName(serviceId), impl);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return rtn;
	}

	@SuppressWarnings({ "rawtypes", "unused" })
	public Object getService(Class interfaceClass) {
		Object rtn = null;
		try {

			String interfaceName = interfaceClass.getName();
			// Same rules as getCrossCenterService(Class), but the client is built for a normal,
			// non-cross-center call.
			if (StringUtils.lastIndexOf(interfaceName, "SV") == -1) {
				if (StringUtils.lastIndexOf(interfaceName, "DAO") != -1) {
					throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.dao.warn"));
				}
				throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.exception", new String[] { interfaceName }));
			}
			Class implClass = null;
			rtn = getSVObject(interfaceClass, implClass); // impl can be null
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return rtn;
	}

	@SuppressWarnings({ "rawtypes", "unused" })
	public Object getService(String serviceId) {
		Object rtn = null;
		try {
			boolean isFound = false;
			if (DAOS_DEFINE.containsKey(serviceId)) {
				throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.dao.warn"));
			}

			if (!isFound && SERVICES_DEFINE.containsKey(serviceId)) {
				Service service = (Service) SERVICES_DEFINE.get(serviceId);
				Property[] properties = service.getPropertys();
				String interfaceClass = MiscHelper.getInterfaceClassByPropertyAndServiceId(serviceId, properties);
				Class implClass = null;
				rtn = getSVObject(Class.forName(interfaceClass), implClass);
				isFound = true;
			}

			if (!isFound) {
				if (StringUtils.lastIndexOf(serviceId, "SV") == -1) {
					if (StringUtils.lastIndexOf(serviceId, "DAO") != -1) {
						throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.dao.warn"));
					}
					throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.exception", new String[] { serviceId }));
				}
				// 检查服务可以用"集群组:服务名"的形式指定集群组
				if (serviceId.contains(ICheckSV.class.getName())) {
					String[] tmp = serviceId.split(":");
					if (tmp.length == 2) {
						String appCluster = tmp[0];
						serviceId = tmp[1];
						rtn = getSVObject(Class.forName(serviceId), null, appCluster);
					} else {
						rtn = getSVObject(Class.forName(serviceId), null);
					}
				} else {
					rtn = getSVObject(Class.forName(serviceId), null);
				}
			}

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return rtn;
	}

	@SuppressWarnings("rawtypes")
	protected Object getCrossCenterSVObject(Class interfaceClass, Class implClass) throws Exception {

		// The remote object is fetched with the cross-center flag set, then passed to the client
		// class's constructor.
		Object remoteObject = this.getEJBObject(interfaceClass, true);
		Constructor objConstructor = MiscHelper.getEJBClientConstructor(interfaceClass);
		Object rtn = objConstructor.newInstance(new Object[] { remoteObject });
		// Marking the client as cross-center ties its later calls to this routing mode.
		if (rtn != null && rtn instanceof BaseClient) {
			((BaseClient) rtn).setInterfaceClass(interfaceClass);
			((BaseClient) rtn).setCrossCenter(true);
		}
		return rtn;
	}

	@SuppressWarnings("rawtypes")
	protected Object getSVObject(Class interfaceClass, Class implClass) throws Exception {
		// Delegates with no cluster, so routing follows the interface's package.
		return getSVObject(interfaceClass, implClass, null);
	}

	@SuppressWarnings({ "rawtypes", "deprecation" })
	protected Object getSVObject(Class interfaceClass, Class implClass, String useAppCluster) throws Exception {
		Object remoteObject = null;
		// An explicit cluster bypasses the package routing.
		if (StringUtils.isNotBlank(useAppCluster)) {
			remoteObject = getEJBObject(interfaceClass, false, useAppCluster);
		} else {
			remoteObject = getEJBObject(interfaceClass, false);
		}
		Constructor objConstructor = MiscHelper.getEJBClientConstructor(interfaceClass);
		Object rtn = objConstructor.newInstance(new Object[] { remoteObject });
		if (rtn != null && rtn instanceof BaseClient) {
			((BaseClient) rtn).setInterfaceClass(interfaceClass);
			((BaseClient) rtn).setCrossCenter(false);
		}

		return rtn;
	}

	@SuppressWarnings({ "rawtypes" })
	protected Object getEJBObject(Class interfaceClass, boolean isCrossCenter) throws Exception {
		// Delegates without a cluster name, so getEJBObject resolves one from the package.
		return getEJBObject(interfaceClass, isCrossCenter, null);
	}

	@SuppressWarnings("rawtypes")
	protected Object getEJBObject(Class interfaceClass, boolean isCrossCenter, String inUseAppCluster) throws Exception {
		Object obj = null;
		EasyEnvCache envCache = null;
		String realAppCluster = inUseAppCluster;
		// An explicit cluster is used directly as the ENV_CACHES key, not through APPCLUSTERMAP,
		// so a switch made by connect does not redirect it.
		if (StringUtils.isNotBlank(inUseAppCluster)) {
			envCache = (EasyEnvCache) ENV_CACHES.get(inUseAppCluster);
		} else {
			// Package routing gives the configured cluster, and APPCLUSTERMAP turns it into the
			// cluster currently in use; when no package matches, the lookup yields null and the
			// default-mode cache is used, which exists only when advanced mode is off.
			String useAppCluster = getClusterName(interfaceClass);
			realAppCluster = (String) APPCLUSTERMAP.get(useAppCluster);
			envCache = (EasyEnvCache) ENV_CACHES.get(realAppCluster == null ? DEFAULT_ENV_NAME : realAppCluster);
		}
		if (envCache == null) {
			// client配置文件中的defaults没有发现配置
			throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.define_defaults.setwarn"));
		}

		// realAppCluster can be null here, in which case no Cluster is found and the no-cross rule
		// below is skipped.
		Cluster cluster = (Cluster) APPCLUSTERS.get(realAppCluster);

		// 业务集群组配置的是不包含跨中心集群
		if (isCrossCenter) {
			// A cross-center request against a cluster marked no-cross is served as an ordinary
			// call instead of failing.
			if (cluster != null && cluster.isNoCross()) {
				isCrossCenter = false;
				if (log.isInfoEnabled()) {
					log.info("业务集群组" + cluster.getName() + "不包含跨中心集群,直接采取分跨中心方式获取服务!");
				}
			}
		}

		// 确定实例的获取源
		if (isCrossCenter) { // 如果是跨中心调用，直接作为center=0去处理
			obj = EasyBeanCache.getCrossCenterRemoteObject(envCache, MiscHelper.getJndiNameByInterClassName(interfaceClass), MiscHelper.getHomeClassNameByInterClassName(interfaceClass));
		} else if (BIG_DISTRICT_MODE) {
			// The big district comes from the center info when it is set, else from the session
			// user's REGION_ID when that is not a round-robin region and maps to a district, else
			// from the env cache's round robin.
			String bigdistrict = null;
			if (CenterFactory.isSetCenterInfo()) {

				// A set center info whose region has no entry in the table is an error, not a
				// fallback to round robin.
				bigdistrict = (String) BIG_DISTRICT_MAPPING.get(CenterFactory.getCenterInfo().getRegion());

				if (StringUtils.isBlank(bigdistrict)) {
					// 大区路由找不到对应中心，REGION:{0}
					throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getEJBObject.bigdistrict.exception", new String[] { CenterFactory.getCenterInfo().getRegion() }));
				}
				if (log.isDebugEnabled()) {
					// 使用拨测ROUTE APPFRAME，REGION：{0}，BIGDISTRICT：{1}
					log.debug(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getEJBObject.bigdistrict.warn", new String[] { CenterFactory.getCenterInfo().getRegion(), bigdistrict }));
				}
			} else {
				// 使用session中的REGION_ID字段来选择所访问的大区，不用本地大区
				boolean isUseUserRegionId = false;
				UserInfoInterface userInfo = SessionManager.__getUserWithOutLog();
				if (userInfo != null) {
					Object object = userInfo.get("REGION_ID");
					if (object != null) {
						String userRegionId = object.toString();
						// 当REGION_ID不在轮询REGION中,需要查询当前REGION对应的大区
						if (!StringUtils.isBlank(userRegionId) && !RR_REGION_MAP.containsKey(userRegionId.trim().toUpperCase())) {
							bigdistrict = (String) BIG_DISTRICT_MAPPING.get(userRegionId);
							if (bigdistrict != null) {
								isUseUserRegionId = true;
								if (log.isDebugEnabled()) {
									// 校验REGION_ID对应的大区,REGION_ID为{0}对应的大区为{1}
									log.debug(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getEJBObject.bigdistrict.region_error", new String[] { userRegionId, bigdistrict }));
								}
							}
						}
					}
				}
				// 最后调用一次轮询大区
				if (!isUseUserRegionId) {
					// Reached when there is no user, no REGION_ID, a round-robin region, or an
					// unmapped region.
					bigdistrict = envCache.getRoundRobinBigDistrict();
					if (log.isDebugEnabled()) {
						// 轮询大区 BIGDISTRICT：{0}
						log.debug(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getEJBObject.bigdistrict.round_error", new String[] { bigdistrict }));
					}
				}
			}

			obj = EasyBeanCache.getRemoteObjectOnBigDistrict(envCache, bigdistrict, MiscHelper.getJndiNameByInterClassName(interfaceClass), MiscHelper.getHomeClassNameByInterClassName(interfaceClass));
		} else {

			// Outside big-district mode the center is the one from the center info when set, else
			// the one getRoundRobinCenter returns.
			String center = null;
			if (CenterFactory.isSetCenterInfo()) {
				if (log.isDebugEnabled()) {
					// 使用用户体系确定的业务中心，CENTER：{0}
					log.debug(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getEJBObject.bigdistrict.region_useinfo", new String[] { CenterFactory.getCenterInfo().getCenter() }));
				}
				center = CenterFactory.getCenterInfo().getCenter();
			} else {
				center = envCache.getRoundRobinCenter();
			}

			// JNDI and home class names are both derived from the interface class by MiscHelper.
			obj = EasyBeanCache.getRemoteObject(envCache, center, MiscHelper.getJndiNameByInterClassName(interfaceClass), MiscHelper.getHomeClassNameByInterClassName(interfaceClass));
		}
		return obj;

	}

	/**
	 * 根据接口所在的包名来决定使用哪个集群组
	 */
	@SuppressWarnings("rawtypes")
	protected static synchronized String getClusterName(Class interfaceClass) {

		// Results, including a null meaning no package matched, are cached per interface class;
		// containsKey keeps a cached null from causing a rescan. Matching uses indexOf, so a
		// listed package matches anywhere inside the interface's package name: "com.x.service"
		// matches an interface in "com.x.service.impl".
		String userAppCluster = (String) CLAZZ_CLUSTER_CACHE.get(interfaceClass);
		if (userAppCluster == null) {
			synchronized (CLAZZ_CLUSTER_CACHE) {
				if (!CLAZZ_CLUSTER_CACHE.containsKey(interfaceClass)) {
					for (int i = 0; i < SERVICE_PKGS.length; i++) {
						if (interfaceClass.getPackage().getName().indexOf(SERVICE_PKGS[i]) != -1) {
							userAppCluster = (String) CENTER_SERVICES_PKG_CLUSTER.get(SERVICE_PKGS[i]);
							break;
						}
					}

					if (userAppCluster != null) {
						CLAZZ_CLUSTER_CACHE.put(interfaceClass, userAppCluster);
					} else {
						CLAZZ_CLUSTER_CACHE.put(interfaceClass, null);
					}
				}
				userAppCluster = (String) CLAZZ_CLUSTER_CACHE.get(interfaceClass);
			}
		}

		return userAppCluster;

	}

	/**
	 * The no-argument forms pass an empty string, which the blank checks treat as all business
	 * centers.
	 */
	public void reconnect() throws Exception {
		this.reconnect("");
	}

	public void connect(String group) throws Exception {
		this.connect(group, "");
	}

	public Map listGroups() throws Exception {
		return this.listGroups("");
	}

	public String getCurrentAppCluster() throws Exception {
		return this.getCurrentAppCluster("");
	}

	public String getOldAppCluster() throws Exception {
		return this.getOldAppCluster("");
	}

	@SuppressWarnings("rawtypes")
	public Object getRemoteObject(Class interfaceClass, boolean isCrossCenter) {
		try {
			// Checked lookup failures are rethrown unchecked.
			return this.getEJBObject(interfaceClass, isCrossCenter);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public void reconnect(String busiCenter) throws Exception {
		// Each business center's configured cluster is mapped through APPCLUSTERMAP to the one in
		// use, so a reconnect acts on the cluster chosen by the last connect.
		Iterator busiCenterIter = BUSICENTER_APPCLUSTER.keySet().iterator();
		while (busiCenterIter.hasNext()) {
			String bCenter = (String) busiCenterIter.next();
			String appCluster = (String) BUSICENTER_APPCLUSTER.get(bCenter);
			String realAppCluster = (String) APPCLUSTERMAP.get(appCluster);
			EasyEnvCache envCache = (EasyEnvCache) ENV_CACHES.get(realAppCluster);
			if (StringUtils.isBlank(busiCenter)) {
				// After each cache reconnects, its center's bean cache is cleared and the global
				// client version is raised, so clients built earlier can tell they are out of
				// date.
				envCache.reconnect();
				EasyBeanCache.clear(envCache.getBusiCenter());
				BaseClient.incrementGlobalVersion();
			} else {
				if (envCache.getBusiCenter().equals(busiCenter)) {
					envCache.reconnect();
					EasyBeanCache.clear(envCache.getBusiCenter());
					BaseClient.incrementGlobalVersion();
				}
			}
		}
	}

	public void connect(String newAppCluster, String busiCenter) throws Exception {

		Iterator busiCenterIter = BUSICENTER_APPCLUSTER.keySet().iterator();

		// 首先检查类型是否相同或为all, 只有类型相同的集群组才允许切换，或全类型
		if (StringUtils.isBlank(busiCenter)) {
			throw new Exception("类型不匹配: 没有传入指定的业务中心: group=" + newAppCluster);
		}
		String cluterType = (String) APPCLUSTER_BUSICENTER.get(newAppCluster);
		// The target cluster's business center must equal the given one or be "all"; an unknown
		// cluster name yields null here and is refused too. A cluster of center "crm" passes for
		// "crm" and fails for "billing".
		if (!"all".equals(cluterType) && !busiCenter.equals(cluterType)) {
			throw new Exception("类型不匹配: 只有类型相同的集群组才允许切换，或全类型. group=" + newAppCluster + ", busicenter=" + busiCenter);
		}

		while (busiCenterIter.hasNext()) {
			String bCenter = (String) busiCenterIter.next();
			if (!bCenter.equals(busiCenter)) {
				continue;
			}

			String confAppCluster = (String) BUSICENTER_APPCLUSTER.get(bCenter);
			String oldAppCluster = (String) APPCLUSTERMAP.get(confAppCluster);
			// Switching to the cluster already in use is refused.
			if (newAppCluster.equals(oldAppCluster)) {
				throw new Exception("要切花的集群组与当前使用相同, 不能切换. group=" + newAppCluster);
			}
			EasyEnvCache envCache = (EasyEnvCache) ENV_CACHES.get(newAppCluster);
			if (envCache.getBusiCenter().equals(busiCenter) || envCache.getBusiCenter().equals("all")) {
				// APPCLUSTERMAP is keyed by the configured cluster, so from here on getEJBObject
				// resolves this center's package-routed calls to the new cluster.
				APPCLUSTERMAP.put(confAppCluster, newAppCluster);
				if (checkThread != null) {
					// The check task is told about the switch after the map changes, and before
					// the new cache connects and the bean cache is cleared.
					checkThread.connect(newAppCluster, oldAppCluster, busiCenter);
				}
				envCache.connect(newAppCluster);
				EasyBeanCache.clear(envCache.getBusiCenter());
				BaseClient.incrementGlobalVersion();
				// Only the first matching center is switched; if the center has no entry in
				// BUSICENTER_APPCLUSTER, nothing changes and no error is raised.
				break;
			}
		}
	}

	@SuppressWarnings("rawtypes")
	public Map listGroups(String busiCenter) throws Exception {
		// Group maps from all matching caches are merged, and equal keys from a later cache
		// overwrite earlier ones.
		Set set = EasyClientServiceInvokeImpl.ENV_CACHES.keySet();
		Map all = new HashMap();
		for (Iterator iter = set.iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			EasyEnvCache envCache = (EasyEnvCache) EasyClientServiceInvokeImpl.ENV_CACHES.get(key);
			if (StringUtils.isBlank(busiCenter)) {
				Map map = envCache.listGroups();
				all.putAll(map);
			} else {
				if (envCache.getBusiCenter().equals(busiCenter) || envCache.getBusiCenter().equals("all")) {
					all.putAll(envCache.listGroups());
				}
			}

		}
		return all;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String getCurrentAppCluster(String busiCenter) throws Exception {
		// Returns a JSON list of busicenter and current appCluster pairs, the current one being
		// the cluster after any switch; an unknown center gives an empty list.
		Set busiCenterSet = EasyClientServiceInvokeImpl.BUSICENTER_APPCLUSTER.keySet();
		List list = new ArrayList();
		for (Iterator iter = busiCenterSet.iterator(); iter.hasNext();) {
			if (StringUtils.isBlank(busiCenter)) {
				String bCenter = (String) iter.next();
				String appCluster = (String) EasyClientServiceInvokeImpl.BUSICENTER_APPCLUSTER.get(bCenter);
				String realAppCluster = (String) EasyClientServiceInvokeImpl.APPCLUSTERMAP.get(appCluster);
				HashMap map = new HashMap();
				map.put("busicenter", bCenter);
				map.put("appCluster", realAppCluster);
				list.add(map);
			} else {
				String bCenter = (String) iter.next();
				if (bCenter.equals(busiCenter)) {
					String appCluster = (String) EasyClientServiceInvokeImpl.BUSICENTER_APPCLUSTER.get(bCenter);
					String realAppCluster = (String) EasyClientServiceInvokeImpl.APPCLUSTERMAP.get(appCluster);

					EasyEnvCache envCache = (EasyEnvCache) EasyClientServiceInvokeImpl.ENV_CACHES.get(realAppCluster);
					if (envCache.getBusiCenter().equals(busiCenter) || envCache.getBusiCenter().equals("all")) {
						HashMap map = new HashMap();
						map.put("busicenter", busiCenter);
						map.put("appCluster", realAppCluster);
						list.add(map);
					}
				}
			}
		}

		String ret = JsonUtil.getJsonFromList(list.toArray());
		return ret;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String getOldAppCluster(String busiCenter) throws Exception {
		// Unlike getCurrentAppCluster this reports the configured cluster from startup, ignoring
		// switches made through APPCLUSTERMAP.
		Set busiCenterSet = EasyClientServiceInvokeImpl.BUSICENTER_APPCLUSTER.keySet();
		List list = new ArrayList();
		if (StringUtils.isBlank(busiCenter)) {
			for (Iterator iter = busiCenterSet.iterator(); iter.hasNext();) {
				String bCenter = (String) iter.next();
				String appCluster = (String) EasyClientServiceInvokeImpl.BUSICENTER_APPCLUSTER.get(bCenter);
				HashMap map = new HashMap();
				map.put("busicenter", bCenter);
				map.put("appCluster", appCluster);
				list.add(map);
			}
		} else {
			// A center with no entry still yields one pair, with a null appCluster.
			String appCluster = (String) EasyClientServiceInvokeImpl.BUSICENTER_APPCLUSTER.get(busiCenter);
			HashMap map = new HashMap();
			map.put("busicenter", busiCenter);
			map.put("appCluster", appCluster);
			list.add(map);
		}
		String ret = JsonUtil.getJsonFromList(list.toArray());
		return ret;
	}
}
