/*
 * Turns a service interface or service id into a remote EJB client, choosing the environment,
 * center or big district to call. A static initializer reads the service, DAO and proxy
 * configuration once, when the class loads. It builds one EnvCache per cluster, the
 * package-to-cluster and region tables, and, in big-district mode, a timer that runs CheckThread.
 * The getService and getCrossCenterService methods check the id against the DAO and service
 * definitions and then go through getSVObject or getCrossCenterSVObject. Those call getEJBObject
 * and wrap its remote object in a client made by the interface's client constructor. reconnect and
 * connect act on every cached environment and then clear BeanCache.
 */
package com.ai.appframe2.complex.service.impl;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.complex.center.CenterFactory;
import com.ai.appframe2.complex.service.impl.client.BaseClient;
import com.ai.appframe2.complex.service.impl.client.BeanCache;
import com.ai.appframe2.complex.service.impl.client.CheckThread;
import com.ai.appframe2.complex.service.impl.client.EnvCache;
import com.ai.appframe2.complex.service.impl.xml.Cluster;
import com.ai.appframe2.complex.service.impl.xml.Connect;
import com.ai.appframe2.complex.service.impl.xml.EnvXmlHelper;
import com.ai.appframe2.complex.service.interfaces.IServiceClientControl;
import com.ai.appframe2.complex.service.interfaces.IServiceInvoke;
import com.ai.appframe2.complex.util.MiscHelper;
import com.ai.appframe2.complex.util.StringLengthDescComparator;
import com.ai.appframe2.complex.xml.XMLHelper;
import com.ai.appframe2.complex.xml.cfg.daos.Dao;
import com.ai.appframe2.complex.xml.cfg.defaults.Env;
import com.ai.appframe2.complex.xml.cfg.defaults.Property;
import com.ai.appframe2.complex.xml.cfg.services.Service;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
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
 * @class_title 支持负载均衡
 */
public class EsbClientServiceInvokeImpl implements IServiceInvoke,
		IServiceClientControl {

	private static transient Log log = LogFactory
			.getLog(EsbClientServiceInvokeImpl.class);

	/**
	 * Service definitions keyed by id, holding only services whose type is not center-service; the
	 * string lookups in getService and getCrossCenterService read it.
	 */
	protected static HashMap SERVICES_DEFINE = new HashMap();

	/**
	 * DAO definitions keyed by id. An id found here makes the string lookups throw, and the
	 * initializer refuses any service id that also appears here.
	 */
	protected static HashMap DAOS_DEFINE = new HashMap();

	/**
	 * EnvCache per cluster name in advance mode, or one entry under DEFAULT_ENV_NAME otherwise;
	 * getEJBObject, reconnect, connect, listGroups and getCurrentAppCluster all read it.
	 */
	protected static HashMap ENV_CACHES = new HashMap();
	
	/**
	 * Key of the single environment when isAdvance is off, and the key getEJBObject falls back to
	 * when getClusterName finds no cluster for a class.
	 */
	private static String DEFAULT_ENV_NAME = "defaultEnv";
	
	/**
	 * User attribute whose value, turned into a string, picks the EnvCache in listGroups and
	 * getCurrentAppCluster.
	 */
	private static String USER_APP_CLUSTER = "USER_APP_CLUSTER";

	/**
	 * Set only by the initializer, in advance mode, when the first cluster's bigdistrict flag is
	 * "true". It switches getEJBObject from center routing to big-district routing and starts the
	 * CheckThread timer.
	 */
	public static boolean BIG_DISTRICT_MODE = false;
	
	/**
	 * Region id to big district, with keys and values trimmed, loaded from bigdistrict.properties
	 * and also handed to CheckThread.
	 */
	protected static HashMap BIG_DISTRICT_MAPPING = new HashMap();
	
	/**
	 * Upper-cased region ids from RR_REGIONIDS; users in these regions get a round-robin big
	 * district instead of the one mapped to their region.
	 */
	protected static HashMap RR_REGION_MAP = new HashMap();

	/**
	 * Package of a center service to the app cluster of the connect entry named by that service's
	 * busi-center property; the value is null when no connect entry has that name.
	 */
	protected static HashMap CENTER_SERVICES_PKG_CLUSTER = new HashMap();
	
	/**
	 * Interface class to the cluster found by getClusterName, with null stored for classes that
	 * match no package, so each class is searched only once.
	 */
	protected static HashMap CLAZZ_CLUSTER_CACHE = new HashMap();
	
	/**
	 * Service type and property names that mark a center service and carry its package and
	 * business center.
	 */
	private static String CENTER_SERVICE_TYPE = "center-service";
	private static String CENTER_SERVICE_PKG = "package";
	private static String CENTER_SERVICE_CENTER = "busi-center";
	//下面有排序
	private static String[] SERVICE_PKGS = null;

	static {
		// Every failure in this block is rethrown as a RuntimeException, so a bad configuration
		// stops the class from initializing.
		try {
			Map service_center = new HashMap();
			// Center-service entries map their package to their business center, and every other
			// service goes into SERVICES_DEFINE by id. A missing package or busi-center property
			// is stored as null.
			Service[] s = XMLHelper.getInstance().getServices();
			for (int i = 0; i < s.length; i++) {
				if (s[i].getType().equalsIgnoreCase(CENTER_SERVICE_TYPE)) {//如果是中心服务
					Property[] p = s[i].getPropertys();
					String pkg = null;
					String cb = null;
					for (int j = 0; j < p.length; j++) {
						if (p[j].getName().equalsIgnoreCase(CENTER_SERVICE_PKG)) {
							pkg = p[j].getValue().trim();
						} else if (p[j].getName().equalsIgnoreCase(
								CENTER_SERVICE_CENTER)) {
							cb = p[j].getValue().trim();
						}
					}
					// A later center service with the same package replaces the earlier center.
					service_center.put(pkg, cb);
				} else
					SERVICES_DEFINE.put(s[i].getId(), s[i]);
			}
			Dao[] d = XMLHelper.getInstance().getDaos();
			for (int i = 0; i < d.length; i++) {
				DAOS_DEFINE.put(d[i].getId(), d[i]);
			}
			
			// getService checks DAOS_DEFINE first, so a service sharing an id with a DAO could
			// never be reached; such a clash aborts loading instead.
			Set servicekeys = SERVICES_DEFINE.keySet();
			Iterator iter = servicekeys.iterator();
			while (iter.hasNext()) {
				String item = (String) iter.next();
				if(DAOS_DEFINE.containsKey(item)){
					throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.define_warn"));
				}
	        }

			boolean isAdvance = false;
			String serverXmlPath = null;
			String clientXmlPath = null;
			
			// Proxy class properties read here are isAdvance (case-insensitive "true"), the server
			// and client XML paths, and later checkIntervalSeconds and checkStartSeconds.
			Property[] objProperty = XMLHelper.getInstance().getDefaults()
					.getProxy().getClazz().getProperties();
			if (objProperty != null) {
				for (int i = 0; i < objProperty.length; i++) {
					if (objProperty[i].getName().equalsIgnoreCase("isAdvance")
							&& objProperty[i].getValue().equalsIgnoreCase(
									"true")) {
						isAdvance = true;
					}else if(objProperty[i].getName().equalsIgnoreCase("server")){
						serverXmlPath = objProperty[i].getValue().trim();
					}else if(objProperty[i].getName().equalsIgnoreCase("client")){
						clientXmlPath = objProperty[i].getValue().trim();
					}

				}
			}

			Map advanceEnvMap = new HashMap();
			Cluster[] objCluster = null;
			if (isAdvance) {
				// Advance mode needs both paths. The server XML supplies the clusters, and each
				// cluster name maps to its envs.
				if(StringUtils.isBlank(serverXmlPath)){
					throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.define_advance_noserver"));
				}

				if(StringUtils.isBlank(clientXmlPath)){
					throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.define_advance_noclient"));
				}
				List appclusters = new ArrayList();
				objCluster = EnvXmlHelper.getApp(serverXmlPath).getClusters();
				for (int i = 0; i < objCluster.length; i++) {
					appclusters.add(objCluster[i].getName());
					advanceEnvMap.put(objCluster[i].getName(), objCluster[i]
							.getEnvs());
					// The flag of the first cluster decides big-district mode for all clusters.
					if(i==0){//只读第一个
						if(!StringUtils.isBlank(objCluster[i].getBigdistrictflag()) && objCluster[i].getBigdistrictflag().trim().equalsIgnoreCase("true")){
							BIG_DISTRICT_MODE = true;
						}						
					}
				}
				
				if (advanceEnvMap == null) {
					throw new Exception("cluster of envs unfind！");
				}
				
				System.out.println(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.use_advance"));
				if(BIG_DISTRICT_MODE){
					System.out.println(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.cluster_use_advance"));
					// The file comes from the context class loader. If it is absent,
					// initialization fails, and the stream is closed even when loading it throws.
					InputStream bigdistrictIO = Thread.currentThread()
	                    .getContextClassLoader().getResourceAsStream("bigdistrict.properties");
					if(bigdistrictIO==null){
						throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.define_find_properties_warn"));
					}
					Properties p = new Properties();
					try {
						p.load(bigdistrictIO);
					} finally {
						bigdistrictIO.close();
					}
					
					Set set = p.keySet();
					Iterator iter1 = set.iterator();
					while (iter1.hasNext()) {
						String item = (String) iter1.next();
						BIG_DISTRICT_MAPPING.put(item.trim(), p.getProperty(item).trim());
			        }
					System.out.println(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.bigdistrict_mapping",new String[]{BIG_DISTRICT_MAPPING.toString()}));
				}else{
					System.out.println(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.cluster_not_use_advance"));
				}
				
				// Joins the cluster names with a trailing ";", e.g. "c1;c2;", for the startup
				// message.
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < appclusters.size(); i++) {
					sb.append(appclusters.get(i)).append(";");
				}
				System.out.println(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.use_cluster",new String[]{sb.toString()}));
				Iterator iter1 = advanceEnvMap.entrySet().iterator();
				while (iter1.hasNext()) {
					Map.Entry entry = (Map.Entry) iter1.next();
					Env[] advanceEnv = (Env[]) entry.getValue();
					for (int i = 0; i < advanceEnv.length; i++) {
						System.out.println(advanceEnv[i].toString());
					}
				}
			}

			// Without advance mode, the proxy's envs become the only entry, under
			// DEFAULT_ENV_NAME.
			Map envMap = new HashMap();
			if (isAdvance) {
				envMap = advanceEnvMap;
			} else {
				Env[] env = XMLHelper.getInstance().getDefaults()
						.getProxy().getEnvs();
				envMap.put(DEFAULT_ENV_NAME,env);
			}

			if (envMap == null || envMap.isEmpty()) {
				throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.define_defaults.setwarn"));
			}

			// Maps each connect entry's name to its app cluster, so that each center-service
			// package's busi-center can be turned into a cluster name.
			Connect[] connects = EnvXmlHelper.getClient(clientXmlPath)
					.getConnects();
			Map center_cluser = new HashMap();
			for (int i = 0; i < connects.length; i++) {
				center_cluser
						.put(connects[i].getName(), connects[i].getAppcluster());
			}
			Iterator ipc = service_center.entrySet().iterator();
			List pkg_list = new ArrayList();
			while (ipc.hasNext()) {
				Map.Entry entry = (Map.Entry) ipc.next();
				CENTER_SERVICES_PKG_CLUSTER.put(entry.getKey(), center_cluser
						.get(entry.getValue()));
				pkg_list.add(entry.getKey());
			}
			// getClusterName takes the first package in this array that occurs in the class's
			// package name, so longer packages must come first. With "a.b" and "a.b.c", a class in
			// "a.b.c.x" then gets the cluster of "a.b.c".
			SERVICE_PKGS = (String[]) (pkg_list.toArray(new String[0]));
			// 对SERVICE_PKGS按照长度进行降序排序
			Arrays.sort(SERVICE_PKGS, new StringLengthDescComparator());
			// if the cluster configuration or defualt deployment define not
			// correct ex.
			// !!!!cluster1:one zero,one zero
			// !!!!cluster1:zero one,zero one
			// !!!!cluster2:one zero,one zero
			boolean isCrossCenter = false;
			// Each environment set needs at least one env whose center is "0"; otherwise
			// initialization fails and the message names the cluster.
			Iterator itera = envMap.entrySet().iterator();
			while (itera.hasNext()) {
				Map.Entry entry = (Map.Entry) itera.next();
				Env[] env = (Env[]) entry.getValue();
				isCrossCenter = false;
				for (int i = 0; i < env.length; i++) {
					if (env[i].getCenter().equals("0")) {
						isCrossCenter = true;
						break;
					}
				}
				if (!isCrossCenter) {
					throw new Exception("cluster:" + entry.getKey()
							+ " need one must center[0]");
				}
			}
			// Each cluster's cache is built with its own envs plus the full cluster array.
			if (isAdvance) {
				Iterator envit = envMap.entrySet().iterator();
				while (envit.hasNext()) {
					Map.Entry entry = (Map.Entry) envit.next();
					Env[] env = (Env[]) entry.getValue();
					EnvCache ENV_CACHE = new EnvCache(env, objCluster, String.valueOf(entry
							.getKey()));
					ENV_CACHES.put(entry.getKey(), ENV_CACHE);
				}
			} else {
				EnvCache ENV_CACHE = new EnvCache((Env[]) envMap.get(DEFAULT_ENV_NAME));
				ENV_CACHES.put(DEFAULT_ENV_NAME, ENV_CACHE);
			}

			// Settings are whole seconds multiplied by 1000, e.g. checkIntervalSeconds 60 gives
			// 60000 ms. isNumeric rejects signs and decimals, so "-5" or "1.5" keeps the default.
			if(BIG_DISTRICT_MODE){
				int start = 300000;//毫秒5分钟以后启动
				int interval = 30000;//毫秒每半分钟执行一次
				if(objProperty!=null){
					for (int i = 0; i < objProperty.length; i++) {
						if(objProperty[i].getName().equalsIgnoreCase("checkIntervalSeconds")){
							if(!StringUtils.isBlank(objProperty[i].getValue()) && StringUtils.isNumeric(objProperty[i].getValue())){
								interval = Integer.parseInt(objProperty[i].getValue().trim())*1000;
							}
						}else if(objProperty[i].getName().equalsIgnoreCase("checkStartSeconds")){
							if(!StringUtils.isBlank(objProperty[i].getValue()) && StringUtils.isNumeric(objProperty[i].getValue())){
								start = Integer.parseInt(objProperty[i].getValue().trim())*1000;
							}
						}
					}
				}
				// A daemon timer, so this checking thread does not keep the JVM running.
				Timer timer = new Timer(true);
				timer.schedule(new CheckThread(BIG_DISTRICT_MAPPING),start,interval);
			}
			
			// RR_REGIONIDS is comma-separated, and each non-blank part is trimmed and upper-cased,
			// e.g. " 571 ,a1" stores 571 and A1.
			String strRrRegionIds = AIConfigManager.getConfigItem("RR_REGIONIDS");
			if (!StringUtils.isBlank(strRrRegionIds)) {
				String[] tmp = StringUtils.split(strRrRegionIds, ",");
				if (tmp != null && tmp.length > 0) {
					for (int i = 0; i < tmp.length; i++) {
						if (!StringUtils.isBlank(tmp[i])) {
							String str = tmp[i].trim().toUpperCase();
							RR_REGION_MAP.put(str, str);
						}
					}
					log.error("Round robin region_ids:" + RR_REGION_MAP.toString());
				}
			}else{
				// With no setting, the map holds only X, so only a user region of x or X falls
				// back to round robin for that reason.
				RR_REGION_MAP.put("X", "X");
			}
		} catch (Throwable ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Names containing "SV" anywhere are tested before "DAO", so a name with both is treated as a
	 * service. Every failure comes back as a RuntimeException.
	 */
	public Object getCrossCenterService(Class interfaceClass) {
		if (log.isInfoEnabled()) {
			log
					.info(AppframeLocaleFactory
							.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.warn"));
		}
		Object rtn = null;
		try {
			if (StringUtils.lastIndexOf(interfaceClass.getName(), "SV") != -1) {
				rtn = getCrossCenterSVObject(interfaceClass,
						MiscHelper.getImplClassByInterClassName(interfaceClass));
			} else if (StringUtils
					.lastIndexOf(interfaceClass.getName(), "DAO") != -1) {
				throw new Exception(AppframeLocaleFactory
						.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.nosupport_dao"));
			} else
				throw new Exception(AppframeLocaleFactory
						.getResource(
								"com.ai.appframe2.complex.service.impl.getCrossCenterService.exception",
								new String[] { interfaceClass.getName() }));
			return rtn;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Lookup order: DAO ids are rejected, then a configured service id is resolved through its
	 * interface and implementation properties. Otherwise the id itself is loaded as an interface
	 * class name when it contains "SV".
	 */
	public Object getCrossCenterService(String serviceId) {
		if (log.isInfoEnabled()) {
			log
					.info(AppframeLocaleFactory
							.getResource("com.ai.appframe2.complex.service.impl.becare_use_getcross"));
		}
		Object rtn = null;
		try {

			boolean isFound = false;
			if (DAOS_DEFINE.containsKey(serviceId)) {
				throw new Exception(
						AppframeLocaleFactory
								.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.dao.warn"));
			} else if (!isFound && SERVICES_DEFINE.containsKey(serviceId)) {
				Service service = (Service) SERVICES_DEFINE.get(serviceId);
				Property[] properties = service.getPropertys();
				String interfaceClass = MiscHelper
						.getInterfaceClassByPropertyAndServiceId(serviceId,
								properties);
				String implClass = MiscHelper
						.getImplClassByPropertyAndServiceId(serviceId,
								properties);
				rtn = getCrossCenterSVObject(Class.forName(interfaceClass),
						Class.forName(implClass));
				isFound = true;
			} else if (!isFound) {
				if (StringUtils.lastIndexOf(serviceId, "SV") != -1) {
					rtn = getCrossCenterSVObject(Class.forName(serviceId),
							MiscHelper.getImplClassByInterClassName(serviceId));
				} else if (StringUtils.lastIndexOf(serviceId, "DAO") != -1) {
					throw new Exception(AppframeLocaleFactory
							.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.dao.warn"));
				} else
					throw new Exception(AppframeLocaleFactory
							.getResource(
									"com.ai.appframe2.complex.service.impl.getCrossCenterService.exception",
									new String[] { serviceId }));
			}
			return rtn;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Same name test as the cross-center variant, but the remote object is chosen by center or
	 * big-district routing.
	 */
	public Object getService(Class interfaceClass) {
		Object rtn = null;
		try {
			String interfaceName = interfaceClass.getName();
			if (StringUtils.lastIndexOf(interfaceName, "SV") != -1) {
				rtn = getSVObject(interfaceClass, MiscHelper
						.getImplClassByInterClassName(interfaceClass));
			} else if (StringUtils.lastIndexOf(interfaceName, "DAO") != -1) {
				throw new Exception(AppframeLocaleFactory
						.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.dao.warn"));
			} else
				throw new Exception(AppframeLocaleFactory
						.getResource(
								"com.ai.appframe2.complex.service.impl.getCrossCenterService.exception",
								new String[] { interfaceName }));
			return rtn;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Same lookup order as getCrossCenterService(String), ending in getSVObject instead, so normal
	 * routing applies.
	 */
	public Object getService(String serviceId) {
		Object rtn = null;
		try {
			boolean isFound = false;
			if (DAOS_DEFINE.containsKey(serviceId)) {
				throw new Exception(
						AppframeLocaleFactory
								.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.dao.warn"));
			} else if (!isFound && SERVICES_DEFINE.containsKey(serviceId)) {
				Service service = (Service) SERVICES_DEFINE.get(serviceId);
				Property[] properties = service.getPropertys();
				String interfaceClass = MiscHelper
						.getInterfaceClassByPropertyAndServiceId(serviceId,
								properties);
				String implClass = MiscHelper
						.getImplClassByPropertyAndServiceId(serviceId,
								properties);
				rtn = getSVObject(Class.forName(interfaceClass), Class
						.forName(implClass));
				isFound = true;
			} else if (!isFound) {
				if (StringUtils.lastIndexOf(serviceId, "SV") != -1) {
					rtn = getSVObject(Class.forName(serviceId), MiscHelper
							.getImplClassByInterClassName(serviceId));
				} else if (StringUtils.lastIndexOf(serviceId, "DAO") != -1) {
					throw new Exception(AppframeLocaleFactory
							.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.dao.warn"));
				} else
					throw new Exception(AppframeLocaleFactory
							.getResource(
									"com.ai.appframe2.complex.service.impl.getCrossCenterService.exception",
									new String[] { serviceId }));
			}
			return rtn;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Gets a remote object through cross-center routing and passes it to the interface's client
	 * constructor; BaseClient results are also marked cross-center and told their interface.
	 */
	protected Object getCrossCenterSVObject(Class interfaceClass,Class implClass)
			throws Exception {
		Object remoteObject = getEJBObject(interfaceClass, true);

		Constructor objConstructor = MiscHelper
				.getEJBClientConstructor(interfaceClass);

		Object rtn = objConstructor.newInstance(new Object[] { remoteObject });
		if (rtn != null && rtn instanceof BaseClient) {
			((BaseClient) rtn).setInterfaceClass(interfaceClass);
			((BaseClient) rtn).setCrossCenter(true);
		}
		return rtn;
	}

	/**
	 * Same as getCrossCenterSVObject, but the remote object comes from normal routing and
	 * BaseClient results are marked as not cross-center.
	 */
	protected Object getSVObject(Class interfaceClass, Class implClass)
			throws Exception {
		Object remoteObject = getEJBObject(interfaceClass, false);
		Constructor objConstructor = MiscHelper
				.getEJBClientConstructor(interfaceClass);
		Object rtn = objConstructor.newInstance(new Object[] { remoteObject });
		if (rtn != null && rtn instanceof BaseClient) {
			((BaseClient) rtn).setInterfaceClass(interfaceClass);
			((BaseClient) rtn).setCrossCenter(false);
		}
		return rtn;
	}

	/**
	 * The cluster comes from the interface's package, with DEFAULT_ENV_NAME when none matches. A
	 * missing cache throws. Cross-center calls skip all center and region selection.
	 */
	protected Object getEJBObject(Class interfaceClass, boolean isCrossCenter)
			throws Exception {
		Object obj = null;
		String USE_APP_CLUSTER = getClusterName(interfaceClass);
		EnvCache ENV_CACHE = (EnvCache) ENV_CACHES.get(USE_APP_CLUSTER == null ? DEFAULT_ENV_NAME : USE_APP_CLUSTER);
		if (ENV_CACHE == null) {
			throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.define_defaults.setwarn"));
		}
		if (isCrossCenter) {
			obj = BeanCache.getCrossCenterRemoteObject(ENV_CACHE,
					MiscHelper.getJndiNameByInterClassName(interfaceClass),
					MiscHelper.getHomeClassNameByInterClassName(interfaceClass));
		} else {
			// An explicit center info wins, and its region must be mapped or the call fails.
			// Otherwise the session user's REGION_ID is used when present, not blank, not listed
			// in RR_REGION_MAP and mapped. In every other case a round-robin big district comes
			// from the EnvCache.
			if(BIG_DISTRICT_MODE){
				String bigdistrict = null;
				if(CenterFactory.isSetCenterInfo()){
					bigdistrict = (String)BIG_DISTRICT_MAPPING.get(CenterFactory.getCenterInfo().getRegion());
					if(StringUtils.isBlank(bigdistrict)){
						throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getEJBObject.bigdistrict.exception",new String[]{CenterFactory.getCenterInfo().getRegion()}));
					}
					if(log.isDebugEnabled()){
						log.debug(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getEJBObject.bigdistrict.warn",new String[]{CenterFactory.getCenterInfo().getRegion(),bigdistrict}));
					}
				}else{
					boolean isUseUserRegionId = false;
					UserInfoInterface userInfo = SessionManager
							.__getUserWithOutLog();
					if (userInfo != null) {// 能够得到session
						Object object = userInfo.get("REGION_ID");
						if (object != null) {
							String userRegionId = object.toString();
							// The round-robin list is checked with the trimmed, upper-cased id,
							// but the mapping lookup uses the raw value. With RR_REGIONIDS "571",
							// a user in region 571 is sent round robin even if 571 is mapped.
							if (!StringUtils.isBlank(userRegionId)
									&& !RR_REGION_MAP
											.containsKey(userRegionId.trim()
													.toUpperCase())) {
								bigdistrict = (String) BIG_DISTRICT_MAPPING
										.get(userRegionId);
								if (bigdistrict != null) {
									isUseUserRegionId = true;
									if (log.isDebugEnabled()) {
										log
												.debug(AppframeLocaleFactory
														.getResource(
																"com.ai.appframe2.complex.service.impl.getEJBObject.bigdistrict.region_error",
																new String[] {
																		userRegionId,
																		bigdistrict }));
									}
								}
							}
						}
					}
					if(!isUseUserRegionId){
						bigdistrict = ENV_CACHE.getRoundRobinBigDistrict();
						if (log.isDebugEnabled()) {
							log
									.debug(AppframeLocaleFactory
											.getResource(
													"com.ai.appframe2.complex.service.impl.getEJBObject.bigdistrict.round_error",
													new String[] {
															bigdistrict }));
						}
					}
				}
				obj = BeanCache.getRemoteObjectOnBigDistrict(ENV_CACHE,bigdistrict,
						MiscHelper.getJndiNameByInterClassName(interfaceClass),
						MiscHelper.getHomeClassNameByInterClassName(interfaceClass));
			}else{
				// Without big districts, the center comes from CenterFactory when set, otherwise
				// from the EnvCache's round robin.
				String center = null;
				if(CenterFactory.isSetCenterInfo()){
					if (log.isDebugEnabled()) {
						log
						.debug(AppframeLocaleFactory
								.getResource(
										"com.ai.appframe2.complex.service.impl.getEJBObject.bigdistrict.region_useinfo",
										new String[] {
												CenterFactory.getCenterInfo().getCenter() }));
					}
					center = CenterFactory.getCenterInfo().getCenter();
				}else{
					center = ENV_CACHE.getRoundRobinCenter();
				}
				obj = BeanCache.getRemoteObject(ENV_CACHE,center,
						MiscHelper.getJndiNameByInterClassName(interfaceClass),
						MiscHelper.getHomeClassNameByInterClassName(interfaceClass));
			}
		}
		return obj;
	}

	/**
	 * Reconnects every cached environment, clearing BeanCache and incrementing the BaseClient
	 * global version after each one.
	 */
	public void reconnect() throws Exception {
		Iterator envit = ENV_CACHES.keySet().iterator();
		while (envit.hasNext()) {
			EnvCache ENV_CACHE = (EnvCache) ENV_CACHES.get(envit.next());
			ENV_CACHE.reconnect();
			BeanCache.clear();
			BaseClient.incrementGlobalVersion();
		}
	}

	/**
	 * Connects every cached environment to the given group, clearing BeanCache and incrementing
	 * the global version after each one.
	 */
	public void connect(String group) throws Exception {
		Iterator envit = ENV_CACHES.keySet().iterator();
		while (envit.hasNext()) {
			EnvCache ENV_CACHE = (EnvCache) ENV_CACHES.get(envit.next());
			ENV_CACHE.connect(group);
			BeanCache.clear();
			BaseClient.incrementGlobalVersion();
		}
	}

	/**
	 * The user's cluster attribute picks the cache; an absent attribute becomes the string "null"
	 * through String.valueOf.
	 */
	public Map listGroups() throws Exception {
		String USE_APP_CLUSTER = String.valueOf(ServiceManager.getUser().get(USER_APP_CLUSTER));
		EnvCache ENV_CACHE = (EnvCache) ENV_CACHES.get(USE_APP_CLUSTER);
		return ENV_CACHE.listGroups();
	}

	public String getCurrentAppCluster() throws Exception {
		String USE_APP_CLUSTER = String.valueOf(ServiceManager.getUser().get(USER_APP_CLUSTER));
		EnvCache ENV_CACHE = (EnvCache) ENV_CACHES.get(USE_APP_CLUSTER);
		return ENV_CACHE.getCurrentAppCluster();
	}
	
	public String getOldAppCluster() throws Exception {
		return String.valueOf(ServiceManager.getUser().get(USER_APP_CLUSTER));
	}

	/**
	 * Exposes getEJBObject directly, wrapping its checked exceptions in a RuntimeException.
	 */
	public Object getRemoteObject(Class interfaceClass, boolean isCrossCenter) {

		try {
			return getEJBObject(interfaceClass, isCrossCenter);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Searches SERVICE_PKGS in order with indexOf, so a package matches anywhere inside the
	 * class's package name, not only as a prefix. The result, null included, is cached per class.
	 */
	public static synchronized String getClusterName(Class interfaceClass) {
		
		String USE_APP_CLUSTER = (String) CLAZZ_CLUSTER_CACHE.get(interfaceClass);
		if (USE_APP_CLUSTER == null) {
			synchronized(CLAZZ_CLUSTER_CACHE){
				if (!CLAZZ_CLUSTER_CACHE.containsKey(interfaceClass)) {
					for (int i = 0; i < SERVICE_PKGS.length; i++) {
						if (interfaceClass.getPackage().getName().indexOf(
								SERVICE_PKGS[i]) != -1) {
							USE_APP_CLUSTER = (String) CENTER_SERVICES_PKG_CLUSTER
									.get(SERVICE_PKGS[i]);
							break;
						}
					}
					if (USE_APP_CLUSTER != null) {
						CLAZZ_CLUSTER_CACHE.put(interfaceClass, USE_APP_CLUSTER);
					}
					else {
						CLAZZ_CLUSTER_CACHE.put(interfaceClass, null);
					}
				}
				USE_APP_CLUSTER = (String) CLAZZ_CLUSTER_CACHE.get(interfaceClass);
			}			
		}

		return USE_APP_CLUSTER;
	}
	
	/**
	 * Only prints a line, but running it initializes the class, so the static configuration
	 * loading above runs first.
	 */
	public static void main(String[] args) {
		System.out.println("Hello world!");
	}
	


}
