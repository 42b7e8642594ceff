/*
 * Builds static routing tables once, at class load, from the service, DAO and proxy settings, and
 * then hands out client objects for service interfaces. Each client wraps a remote object in a
 * generated client class. The static block fills SERVICES_DEFINE and DAOS_DEFINE, maps
 * center-service packages to app clusters, and creates one UipEnvCache per cluster, or one under
 * "defaultEnv" in normal mode; it also loads the optional big-district mapping and the round-robin
 * region set. The getService and getCrossCenterService overloads check the name and resolve the
 * classes, then pass through getSVObject or getCrossCenterSVObject to getEJBObject, which chooses
 * an env cache with getClusterName and then a center or big district. connect and reconnect
 * rebuild every env cache, clear UipBeanCache and raise BaseClient's global version.
 */
package com.ai.appframe2.complex.service.impl;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.complex.center.CenterFactory;
import com.ai.appframe2.complex.service.impl.client.BaseClient;
import com.ai.appframe2.complex.service.impl.client.CheckThread;
import com.ai.appframe2.complex.service.impl.uip.UipBeanCache;
import com.ai.appframe2.complex.service.impl.uip.UipEnvCache;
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

public class UipClientServiceInvokeImpl implements IServiceInvoke,IServiceClientControl {
    private static transient Log log = LogFactory.getLog(UipClientServiceInvokeImpl.class);
    /**
     * SVs请求定义
     */
    protected static HashMap SERVICES_DEFINE = new HashMap();
    /**
     * daos请求定义
     */
    protected static HashMap DAOS_DEFINE = new HashMap();
    /**
     * 环境缓存
     */
    protected static HashMap ENV_CACHES = new HashMap();
    /**
     * 默认的环境名称定义
     */
    private static String DEFAULT_ENV_NAME = "defaultEnv";
    /**
     * 存放当前AppCluster的NAME
     */
    private static String USER_APP_CLUSTER = "USER_APP_CLUSTER";
    /**
     * 开启场景的大区模式（默认为：false）
     */
    public static boolean BIG_DISTRICT_MODE = false;
    /**
     * 场景大区模式的配制信息，主要是REGION与大区的对应关系
     */
    protected static HashMap BIG_DISTRICT_MAPPING = new HashMap();
    
    /**
     * round robin mode的region_id列表信息
     */
    protected static HashMap RR_REGION_MAP = new HashMap();
    /**
     * 存放中心服务前缀与服务中心的调用关系
     */
    protected static HashMap CENTER_SERVICES_PKG_CLUSTER = new HashMap();
    /**
     * 存放接口与服务中心关系的缓存
     */
    protected static HashMap CLAZZ_CLUSTER_CACHE = new HashMap();
    
    /**
     * 定义了中心服务的元素名称
     */
    private static String CENTER_SERVICE_TYPE = "center-service";
    /**
     * 定义了中心服务的包名称
     */
    private static String CENTER_SERVICE_PKG = "package";
    /**
     * 定义了中心服务的中心名称
     */
    private static String CENTER_SERVICE_CENTER = "busi-center";
    
    /**
     * 调用服务的包集合
     */
    private static String[] SERVICE_PKGS = null;
    
    static{
        // All of the static setup sits in one try. The catch wraps any Throwable in a
        // RuntimeException, so a single bad setting fails class initialization and no service can
        // be looked up through this class.
        try {
        	// Maps a center-service's package value to its busi-center value. A later
        	// center-service with the same package replaces the earlier entry.
        	Map service_center=new HashMap();
            Service[] services = XMLHelper.getInstance().getServices();
            for(int i=0;i<services.length;i++){
            	
            	// Center-service entries are not stored as services; only their package and
            	// busi-center properties are kept. Every other service goes into SERVICES_DEFINE
            	// by id, so the last definition of a repeated id wins.
            	if(services[i].getType().equalsIgnoreCase(CENTER_SERVICE_TYPE)){
            		Property[] p = services[i].getPropertys();
            		String pkg=null;
            		String cb=null;
            		// Property names match case-insensitively. A missing property leaves pkg or cb
            		// null, and that null is stored as is, since HashMap accepts null keys and
            		// values.
            		for(int j=0;j<p.length;j++){
            			if(p[j].getName().equalsIgnoreCase(CENTER_SERVICE_PKG))
            				pkg=p[j].getValue().trim();
            			else if(p[j].getName().equalsIgnoreCase(CENTER_SERVICE_CENTER))
            				cb=p[j].getValue().trim();
            			
            		}
            		service_center.put(pkg,cb);
            	}else{
                SERVICES_DEFINE.put(services[i].getId(),services[i]);
            }
            }
            // DAO definitions are keyed by id as well, so the overlap check below can compare the
            // two id sets directly.
            Dao[] daos = XMLHelper.getInstance().getDaos();
            for(int i=0;i<daos.length;i++){
                DAOS_DEFINE.put(daos[i].getId(),daos[i]);
            }
            //检查是否有重复的定义
            Set servicekeys = SERVICES_DEFINE.keySet();
            // Any id defined both as a service and as a DAO stops loading. The by-id lookups check
            // DAOS_DEFINE first and would always reject such an id.
            Iterator iter = servicekeys.iterator();
            String item = null;
            while(iter.hasNext()){
                item = (String)iter.next();
                if(DAOS_DEFINE.containsKey(item)){
                    //有重复定义，抛出异常
                    throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.define_warn"));
                }
            }
            //开始读取配制文件
            boolean isAdvance = false;//定义是否开启高级模式
            String serverXmlPath = null;
            String clientXmlPath = null;
            //读取大区路由信息
            InputStream bigdistrictIO = null;
            
            //开始获取当前可用的环境信息
            Property[] objProperty = XMLHelper.getInstance().getDefaults().getProxy().getClazz().getProperties();
            // Reads the proxy class properties: isAdvance is switched on only by the value "true"
            // (case-insensitive), and server and client give XML paths. A repeated server or
            // client property keeps its last value.
            if(objProperty!=null){
                for(int i=0;i<objProperty.length;i++){
                    if(objProperty[i].getName().equalsIgnoreCase("isAdvance") && 
                        objProperty[i].getValue().equalsIgnoreCase("true")){//检查是否开启高级模式
                        isAdvance = true;
                    }else if(objProperty[i].getName().equalsIgnoreCase("server")){//获取服务器端的通讯配置
                        serverXmlPath = objProperty[i].getValue().trim();
                    }else if(objProperty[i].getName().equalsIgnoreCase("client")){//获取客户端通讯配置
                        clientXmlPath = objProperty[i].getValue().trim();
                    }
                }
            }
            // In advanced mode this map holds cluster name to Env array, taken from the server
            // XML.
            Map advanceEnvMap = new HashMap();//此MAP中KEY表示CLUSTER的名称,VALUE表示当前的Envs定义
            Cluster[] objCluster = null;
            //如果是高级模式，则从XML文件中获取ENV内容
            if(isAdvance){
                // Advanced mode needs both paths. The client path is also read further down in
                // both modes to map center names to clusters.
                if(StringUtils.isBlank(serverXmlPath)){
                    throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.define_advance_noserver"));
                }
                if(StringUtils.isBlank(clientXmlPath)){
                    throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.define_advance_noclient"));
                }
                //读取服务端定义信息
                List appclusters = new ArrayList();
                // Each cluster read from the server XML adds its name to the list used in the log
                // line and files its Env array under that name.
                EnvXmlHelper envXmlHelper = EnvXmlHelper.getApp(serverXmlPath);
                objCluster = envXmlHelper.getClusters();
                for(int i = 0;i<objCluster.length;i++){
                    appclusters.add(objCluster[i].getName());
                    advanceEnvMap.put(objCluster[i].getName(),objCluster[i].getEnvs());
                    // Only the first cluster's bigdistrictflag can switch on BIG_DISTRICT_MODE;
                    // flags on later clusters are not read. Once set, the public static flag stays
                    // true for the life of the class.
                    if(i==0 && !StringUtils.isBlank(objCluster[i].getBigdistrictflag()) && objCluster[i].getBigdistrictflag().trim().equalsIgnoreCase("true")){
                        BIG_DISTRICT_MODE = true;
                    }
                }
                if(advanceEnvMap==null){
                    throw new Exception("cluster of envs unfind！");
                }
                System.out.println(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.use_advance"));
                if(BIG_DISTRICT_MODE){
                    System.out.println(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.cluster_use_advance"));
                    // bigdistrict.properties is loaded through the context class loader and must
                    // exist once big-district mode is on. Each key and value is trimmed, giving
                    // region to big-district entries; for example, a line "571 = north " becomes
                    // "571" -> "north".
                    bigdistrictIO = Thread.currentThread().getContextClassLoader().getResourceAsStream("bigdistrict.properties");
                    if(bigdistrictIO==null){
                        throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.define_find_properties_warn"));
                    }
                    Properties p = new Properties();
                    // The finally block closes the stream whether load succeeds or throws.
                    try{
                        p.load(bigdistrictIO);
                    }finally{
                        bigdistrictIO.close();
                    }
                    Set set = p.keySet();
                    Iterator iter1 = set.iterator();
                    while(iter1.hasNext()){
                        item = (String)iter1.next();
                        BIG_DISTRICT_MAPPING.put(item.trim(),p.getProperty(item).trim());
                    }
                    System.out.println(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.bigdistrict_mapping",new String[]{BIG_DISTRICT_MAPPING.toString()}));
                }else{
                    System.out.println(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.cluster_not_use_advance"));
                }
                // Joins the cluster names as "a;b;" for the startup message.
                StringBuffer sb = new StringBuffer();
                for(int i=0;i<appclusters.size();i++){
                    sb.append(appclusters.get(i)).append(";");
                }
                System.out.println(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.use_cluster",new String[]{sb.toString()}));
                // Prints every Env of every cluster to standard output, so the loaded routing can
                // be seen at startup.
                Iterator iter1 = advanceEnvMap.entrySet().iterator();
                while(iter1.hasNext()){
                    Map.Entry entry = (Map.Entry)iter1.next();
                    Env[] advanceEnv = (Env[])entry.getValue();
                    for(int i=0;i<advanceEnv.length;i++){
                        System.out.println(advanceEnv[i].toString());
                    }
                }
            }
            
            // The key is the cluster name in advanced mode, or "defaultEnv" in normal mode.
            Map envMap = new HashMap();//此MAP中KEY表示CLUSTER的NAME，VALUE表示当前CLUSTER下的ENV
            if(isAdvance){//高级模式
                envMap = advanceEnvMap;
            }else{//普通模式
                //从XML里将环境变量定义读出来
                Env[] env = XMLHelper.getInstance().getDefaults().getProxy().getEnvs();
                // "defaultEnv" is also the key getEJBObject falls back to when an interface's
                // package maps to no cluster.
                envMap.put(DEFAULT_ENV_NAME,env);
            }
            // Stops loading when no environment was found for either mode.
            if(envMap==null || envMap.isEmpty()){
                throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.define_defaults.setwarn"));
            }
            // Each client connect name maps to its app cluster. The next step matches these names
            // to the busi-center values taken from the center services.
            Connect[] connects = EnvXmlHelper.getClient(clientXmlPath).getConnects();
            Map center_cluser=new HashMap();
            for(int i=0;i<connects.length;i++)
            	center_cluser.put(connects[i].getName(),connects[i].getAppcluster());
            Iterator ipc=service_center.entrySet().iterator();
            List pkg_list=new ArrayList();
            while(ipc.hasNext()){
            	Map.Entry entry = (Map.Entry) ipc.next();
            	// Joins package to busi-center to app cluster. For example, package "com.x.crm"
            	// with busi-center "CRM", and a connect "CRM" with appcluster "crmCluster", gives
            	// "com.x.crm" -> "crmCluster". A busi-center with no matching connect maps its
            	// package to null.
            	CENTER_SERVICES_PKG_CLUSTER.put(entry.getKey(),center_cluser.get(entry.getValue()));
            	pkg_list.add(entry.getKey());
        	}
            // SERVICE_PKGS holds the center-service package strings that getClusterName scans.
            SERVICE_PKGS=(String[]) pkg_list.toArray(new String[0]);
            // getClusterName takes the first entry it finds inside a class's package name. The
            // order set by StringLengthDescComparator therefore decides which entry wins when one
            // package string contains another.
            Arrays.sort(SERVICE_PKGS,new StringLengthDescComparator());
            //验证是否配制了中心为0的环境
            boolean isCrossCenter = false;
            // Every cluster must have at least one Env whose center is "0"; otherwise loading
            // stops with the cluster's name. The flag is reset for each cluster so one cluster's
            // match cannot carry over to the next.
            Iterator itera = envMap.entrySet().iterator();
            while(itera.hasNext()){
            	Map.Entry entry = (Map.Entry) itera.next();
                Env[] env = (Env[])entry.getValue();
                isCrossCenter = false;
                for(int i=0;i<env.length;i++){
                    if(env[i].getCenter().equals("0")){
                        isCrossCenter = true;
                        break;
                    }
                }
                if(!isCrossCenter){
                    throw new Exception("cluster:"+entry.getKey()+" need one must center[0]");
                }
            }
            UipEnvCache ENV_CACHE = null;
            
            // Advanced mode builds one cache per cluster, each given all the cluster definitions
            // plus its own name. Normal mode builds a single cache from the default Env array.
            if(isAdvance){
                Iterator envit = envMap.entrySet().iterator();
                while(envit.hasNext()){
                	Map.Entry entry = (Map.Entry) envit.next();
                    Env[] env = (Env[])entry.getValue();
                    ENV_CACHE = new UipEnvCache(env,objCluster,String.valueOf(entry.getKey()));
                    ENV_CACHES.put(entry.getKey(),ENV_CACHE);
                }
            }else{
                ENV_CACHE = new UipEnvCache((Env[])envMap.get(DEFAULT_ENV_NAME));
                ENV_CACHES.put(DEFAULT_ENV_NAME,ENV_CACHE);
            }
            
            if(BIG_DISTRICT_MODE){//启动循环检查EJBFACTORY中环境是否发生改变的线程
            	// The defaults are a 300000 ms (5 minute) start delay and a 30000 ms (30 second)
            	// period. checkStartSeconds and checkIntervalSeconds override them in seconds; for
            	// example, 60 gives 60000 ms. Blank values, or values that fail the numeric test,
            	// keep the defaults; the test runs before trimming, so a value with surrounding
            	// spaces is ignored.
            	int start=300000;
            	int interval=30000;
            	if(objProperty!=null){
                    for(int i=0;i<objProperty.length;i++){
                        if(objProperty[i].getName().equalsIgnoreCase("checkIntervalSeconds")){
                        	if(StringUtils.isBlank(objProperty[i].getValue()))
                        		continue;
                        	if(StringUtils.isNumeric(objProperty[i].getValue()))
                        	 interval=Integer.parseInt(objProperty[i].getValue().trim())*1000;
                        }else if(objProperty[i].getName().equalsIgnoreCase("checkStartSeconds")){
                        	if(StringUtils.isBlank(objProperty[i].getValue()))
                        		continue;
                        	if(StringUtils.isNumeric(objProperty[i].getValue()))
                        		 start=Integer.parseInt(objProperty[i].getValue().trim())*1000;
                        }
                    }
            	}
            	// The Timer is a daemon, so it does not keep the JVM alive. CheckThread receives
            	// the same BIG_DISTRICT_MAPPING map object that getEJBObject reads.
            	Timer timer=new Timer(true); 
            	timer.schedule(new CheckThread(BIG_DISTRICT_MAPPING),
                        start, 
                        interval);
            }
            
            //判断是否有需要轮洵一对多的REGION_ID
            String strRrRegionIds = AIConfigManager.getConfigItem("RR_REGIONIDS");
            // RR_REGIONIDS is a comma-separated list; each entry is trimmed and upper-cased. For
            // example, " 571, x " gives the keys "571" and "X". getEJBObject sends users in these
            // regions to round-robin routing.
            if(!StringUtils.isBlank(strRrRegionIds)){
                String[] tmp = StringUtils.split(strRrRegionIds,",");
                String str = null;
                if(tmp!=null && tmp.length>0){
                    for(int i=0;i<tmp.length;i++){
                        if(!StringUtils.isBlank(tmp[i])){
                            str = tmp[i].trim().toUpperCase();
                            RR_REGION_MAP.put(str,str);
                        }
                    }
                    log.error("Round robin region_ids:" + RR_REGION_MAP.toString());
                }
            }else{
                // When RR_REGIONIDS is not set, the map holds only "X", so only a user REGION_ID
                // of "x" or "X" is forced to round robin.
                RR_REGION_MAP.put("X","X");
            }
        }catch(Throwable ex){
            throw new RuntimeException(ex);
        }
    }
    
    
    
    /**
     * 根据接口返回对应的服务，该服务需要是RPC服务,并且可以跨中心调用
     */
    public Object getCrossCenterService(Class interfaceClass){
        // Logs at info level on every call, before any check.
        if(log.isInfoEnabled()){
            log.info(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.warn"));
        }
        Object rtn = null;
        try{
            // Only tests whether "SV" appears anywhere in the fully qualified name. A name without
            // it is rejected, with the DAO message if it contains "DAO" and a generic message
            // otherwise; for example, "com.x.IOrderDAO" gets the DAO message.
            if(StringUtils.lastIndexOf(interfaceClass.getName(),"SV")==-1){
                if(StringUtils.lastIndexOf(interfaceClass.getName(),"DAO")!=-1){
                    throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.nosupport_dao"));
                }else{
                    throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.exception",new String[] {interfaceClass.getName()}));
                }
            }
            // The implementation class is derived from the interface by MiscHelper. A failure
            // there is also wrapped below.
            rtn = getCrossCenterSVObject(interfaceClass,MiscHelper.getImplClassByInterClassName(interfaceClass));
            
        }catch(Exception ex){
            // Every failure, checked or not, leaves this method as a RuntimeException.
            throw new RuntimeException(ex);
        }
        return rtn;
    }
    
    /**
     * 根据服务编码返回对应的服务，该服务需要是RPC服务，并且可以跨中心调用
     */
    public Object getCrossCenterService(String serviceId){
        // Logs at info level on every call.
        if(log.isInfoEnabled()){
            log.info(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.becare_use_getcross"));
        }
        Object rtn = null;
        try{
            // Resolution order: an id found in DAOS_DEFINE is rejected; a configured service id
            // uses its own interface and implementation properties; any other id is treated as an
            // interface class name.
            boolean isFound = false;
            if(DAOS_DEFINE.containsKey(serviceId)){
                throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.dao.warn"));
            }
            if(!isFound && SERVICES_DEFINE.containsKey(serviceId)){
                //可以在本地级的XML中获取到当前的定义
                Service service = (Service)SERVICES_DEFINE.get(serviceId);
                Property[] properties = service.getPropertys();
                // Both class names come from the service's properties and are loaded with
                // Class.forName, so a class missing from the classpath throws
                // ClassNotFoundException, wrapped below.
                String interfaceClass = MiscHelper.getInterfaceClassByPropertyAndServiceId(serviceId,properties);
                String implClass = MiscHelper.getImplClassByPropertyAndServiceId(serviceId,properties);
                rtn = getCrossCenterSVObject(Class.forName(interfaceClass),Class.forName(implClass));
                isFound = true;
            }
            //看看是否包含SV和DAO
            if(!isFound){
                // Same "SV"/"DAO" name test as for a Class argument, here applied to the raw id,
                // which must then be a loadable interface name.
                if(StringUtils.lastIndexOf(serviceId,"SV")==-1){
                    if(StringUtils.lastIndexOf(serviceId,"DAO")!=-1){
                        throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.dao.warn"));
                    }else{
                        throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.exception",new String[] {serviceId}));
                    }
                }else{
                    rtn = getCrossCenterSVObject(Class.forName(serviceId),MiscHelper.getImplClassByInterClassName(serviceId));
                }
            }
        }catch(Exception ex){
            throw new RuntimeException(ex);
        }
        return rtn;
        
    }
    
    /**
     * 根据接口返回对应的服务，该服务需要是RPC服务，并且只能是本中心调用
     */
    public Object getService(Class interfaceClass){
        // Same checks as getCrossCenterService(Class), without the info log, but the non-SV DAO
        // case uses the dao.warn message and the lookup is local to the center.
        Object rtn = null;
        try{
            String interfaceName = interfaceClass.getName();
            // Only tests whether "SV" appears anywhere in the interface name; otherwise it rejects
            // the name, with the DAO message if it contains "DAO".
            if(StringUtils.lastIndexOf(interfaceName,"SV")==-1){
                if(StringUtils.lastIndexOf(interfaceName,"DAO")!=-1){
                    throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.dao.warn"));
                }else{
                    throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.exception",new String[] {interfaceName}));
                }
            }
            rtn = getSVObject(interfaceClass,MiscHelper.getImplClassByInterClassName(interfaceClass));
            
        }catch(Exception ex){
            throw new RuntimeException(ex);
        }
        return rtn;
    }

    /**
     * 根据服务编码返回对应的服务，该服务需要是RPC服务，并且只能是本中心调用
     */
    public Object getService(String serviceId) {
        // Follows the same order as getCrossCenterService(String), but builds a local client
        // through getSVObject.
        Object rtn = null;
        try{
            boolean isFound = false;
            // A DAO id is rejected before any service lookup, even if the same id were present
            // elsewhere.
            if(DAOS_DEFINE.containsKey(serviceId)){
                throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.dao.warn"));
            }
            if(!isFound && SERVICES_DEFINE.containsKey(serviceId)){
                //可以在本地级的XML中获取到当前的定义
                Service service = (Service)SERVICES_DEFINE.get(serviceId);
                Property[] properties = service.getPropertys();
                String interfaceClass = MiscHelper.getInterfaceClassByPropertyAndServiceId(serviceId,properties);
                String implClass = MiscHelper.getImplClassByPropertyAndServiceId(serviceId,properties);
                rtn = getSVObject(Class.forName(interfaceClass),Class.forName(implClass));
                isFound = true;
            }
            //看看是否包含SV和DAO
            if(!isFound){
                if(StringUtils.lastIndexOf(serviceId,"SV")==-1){
                    if(StringUtils.lastIndexOf(serviceId,"DAO")!=-1){
                        throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.dao.warn"));
                    }else{
                        throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getCrossCenterService.exception",new String[] {serviceId}));
                    }
                }else{
                    rtn = getSVObject(Class.forName(serviceId),MiscHelper.getImplClassByInterClassName(serviceId));
                }
            }
        }catch(Exception ex){
            throw new RuntimeException(ex);
        }
        return rtn;
    }

    
    /**
     * 初始化client端接口，该接口可以是中心级别的接口，也可以是普通的业务接口
     * @param implClass    接口定义实体Class
     */
    protected Object getCrossCenterSVObject(Class interfaceClass,Class implClass) throws Exception{
        // Gets the remote object for cross-center routing, then calls the one-argument client
        // constructor that MiscHelper finds for the interface. Only a BaseClient result gets the
        // interface class and the cross-center flag; any other client type is returned without
        // them.
        Object remoteObject = getEJBObject(interfaceClass,true);
        Constructor objConstructor = MiscHelper.getEJBClientConstructor(interfaceClass);
        Object rtn = objConstructor.newInstance(new Object[] {remoteObject});
        if(rtn!=null && rtn instanceof BaseClient){
            ((BaseClient)rtn).setInterfaceClass(interfaceClass);
            ((BaseClient)rtn).setCrossCenter(true);
        }
        return rtn;
    }
    /**
     * 初始化client端接口，该接口是服务中心内可调用的服务
     * @param implClass      实体Class接口
     * @throws Exception
     */
    protected Object getSVObject(Class interfaceClass,Class implClass) throws Exception{
        // Same construction as the cross-center variant, except that the remote object comes from
        // local routing and a BaseClient is marked as not cross-center.
        Object remoteObject = getEJBObject(interfaceClass,false);
        Constructor objConstructor = MiscHelper.getEJBClientConstructor(interfaceClass);
        Object rtn = objConstructor.newInstance(new Object[] {remoteObject});
        if(rtn!=null && rtn instanceof BaseClient){
            ((BaseClient)rtn).setInterfaceClass(interfaceClass);
            ((BaseClient)rtn).setCrossCenter(false);
        }
        return rtn;
    }

    /**
     * 初始化服务的Home
     * @param isCrossCenter 是否为中心间调用
     */
    protected Object getEJBObject(Class interfaceClass,boolean isCrossCenter) throws Exception{
        Object obj = null;
        // The cluster comes from the interface's package. A null cluster falls back to
        // "defaultEnv", which exists only in normal mode, so in advanced mode an unmatched package
        // throws here unless a cluster is itself named "defaultEnv".
        String USE_APP_CLUSTER=getClusterName(interfaceClass);
        UipEnvCache ENV_CACHE = (UipEnvCache) ENV_CACHES.get(USE_APP_CLUSTER == null ? DEFAULT_ENV_NAME : USE_APP_CLUSTER);
        if(ENV_CACHE==null){
            throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.define_defaults.setwarn"));
        }
        // A cross-center lookup goes straight to UipBeanCache without choosing a center or big
        // district.
        if(isCrossCenter){
            obj = UipBeanCache.getCrossCenterRemoteObject(
                ENV_CACHE,
                MiscHelper.getJndiNameByInterClassName(interfaceClass),
                MiscHelper.getHomeClassNameByInterClassName(interfaceClass));
        }else{
            if(BIG_DISTRICT_MODE){//开启大区模式
                String bigdistrict = null;
                // When center info is set for the call, its region must have an entry in
                // BIG_DISTRICT_MAPPING; a missing entry throws with the region in the message.
                if(CenterFactory.isSetCenterInfo()){//从登陆信息中获取
                    bigdistrict = (String)BIG_DISTRICT_MAPPING.get(CenterFactory.getCenterInfo().getRegion());
                    if(StringUtils.isBlank(bigdistrict)){
                        throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getEJBObject.bigdistrict.exception",new String[]{CenterFactory.getCenterInfo().getRegion()}));
                    }
                    if(log.isDebugEnabled()){
                        log.debug(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getEJBObject.bigdistrict.warn",new String[]{CenterFactory.getCenterInfo().getRegion(),bigdistrict}));
                    }
                }else{
                    // Without center info, the session user's REGION_ID is tried. A blank region,
                    // or one listed in RR_REGION_MAP after trimming and upper-casing, goes to
                    // round robin.
                    boolean isUseUserRegionId = false;//是否使用用户的REGION_ID
                    UserInfoInterface userInfo = null;
                    if((userInfo = SessionManager.__getUserWithOutLog())!=null){
                        Object object = userInfo.get("REGION_ID");
                        if(object!=null){
                            String userRegionId = object.toString();
                            //如果当前的REGION_ID，不是为轮洵模式的，则在BIG_DISTRICT_MAPPING中进行查找
                            if(StringUtils.isBlank(userRegionId) || RR_REGION_MAP.containsKey(userRegionId.trim().toUpperCase())){
                                isUseUserRegionId = false;
                            }else{
                                // Here the mapping is looked up with the raw REGION_ID text, not
                                // the trimmed, upper-cased form used for the round-robin test. For
                                // example, "571" with the entry 571 -> north picks "north", and an
                                // unmapped region falls back to round robin.
                                bigdistrict = (String)BIG_DISTRICT_MAPPING.get(userRegionId);
                                if(bigdistrict!=null){
                                    isUseUserRegionId = true;
                                    if(log.isDebugEnabled()){
                                        log.debug(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getEJBObject.bigdistrict.region_error",new String[] {userRegionId,bigdistrict}));
                                    }
                                }
                            }
                        }
                    }
                    if(!isUseUserRegionId){//此时采用轮洵方式
                        // Round robin applies when there is no user, no REGION_ID, a round-robin
                        // region or an unmapped region; the env cache supplies the next big
                        // district.
                        bigdistrict = ENV_CACHE.getRoundRobinBigDistrict();
                        if(log.isDebugEnabled()){
                            log.debug(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getEJBObject.bigdistrict.round_error",new String[] {bigdistrict}));
                        }
                    }
                }
                obj = UipBeanCache.getRemoteObjectOnBigDistrict(
                    ENV_CACHE,
                    bigdistrict,//当前的环境大区
                    MiscHelper.getJndiNameByInterClassName(interfaceClass),
                    MiscHelper.getHomeClassNameByInterClassName(interfaceClass));
            }else{//没有开启大区模式
                // Outside big-district mode, the center comes from the call's center info if it is
                // set, and otherwise from the cache's round-robin center.
                String center = null;
                if(CenterFactory.isSetCenterInfo()){
                    if(log.isDebugEnabled()){
                        log.debug(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.getEJBObject.bigdistrict.region_useinfo",new String[] {CenterFactory.getCenterInfo().getCenter()}));
                    }
                    center = CenterFactory.getCenterInfo().getCenter();
                }else{
                    center = ENV_CACHE.getRoundRobinCenter();
                }
                obj = UipBeanCache.getRemoteObject(
                     ENV_CACHE,
                     center,
                     MiscHelper.getJndiNameByInterClassName(interfaceClass),
                     MiscHelper.getHomeClassNameByInterClassName(interfaceClass));
            }
        }
        return obj;
    }
    
    /**
     * 连接所有的service Client重新连接上新的service配制的服务
     */
    public void reconnect() throws Exception{
        // Every cache is reconnected. The bean cache clear and the global version increment run
        // inside the loop, so with N caches the version rises N times.
        Iterator envit = ENV_CACHES.keySet().iterator();
        String reconncetClusterName = null;
        while(envit.hasNext()){
            reconncetClusterName = (String)envit.next();
            UipEnvCache ENV_CACHE = (UipEnvCache) ENV_CACHES.get(reconncetClusterName);
            ENV_CACHE.reconnect();
            //清空当前的配制服务缓存
            UipBeanCache.clear();
            //设置当前服务的GlobalVersion+1
            BaseClient.incrementGlobalVersion();
        }
    }

    /**
     * 根据传入的Group信息，开始相应的service配制
     */
    public void connect(String group) throws Exception {
        // Applies the group to every cache, clearing UipBeanCache and raising the global version
        // once per cache, in the same way as reconnect.
        Iterator envit = ENV_CACHES.keySet().iterator();
        String connectClusterName = null;
        while(envit.hasNext()){
            connectClusterName = (String)envit.next();
            UipEnvCache ENV_CACHE = (UipEnvCache) ENV_CACHES.get(connectClusterName);
            ENV_CACHE.connect(group);
            //清空当前的配制服务缓存
            UipBeanCache.clear();
            //设置当前服务的GlobalVersion+1
            BaseClient.incrementGlobalVersion();
        }
    }

    /**
     * 获取当前所有的可用Groups
     */
    public Map listGroups() throws Exception {
        // The cluster name is the user's USER_APP_CLUSTER attribute passed through String.valueOf,
        // so a missing attribute becomes the text "null" as the lookup key.
        String USE_APP_CLUSTER = String.valueOf(ServiceManager.getUser().get(USER_APP_CLUSTER));
        UipEnvCache ENV_CACHE = (UipEnvCache) ENV_CACHES.get(USE_APP_CLUSTER);
        return ENV_CACHE.listGroups();
    }

    /**
     * 获取当前的AppCluster名称
     * @throws Exception
     */
    public String getCurrentAppCluster() throws Exception {
        // Looks up the cache for the user's USER_APP_CLUSTER attribute, the same way as
        // listGroups, and asks it for its current app cluster.
        String USE_APP_CLUSTER = String.valueOf(ServiceManager.getUser().get(USER_APP_CLUSTER));
        UipEnvCache ENV_CACHE = (UipEnvCache) ENV_CACHES.get(USE_APP_CLUSTER);
        return ENV_CACHE.getCurrentAppCluster();
    }

    /**
     * 获取当前旧AppCluster名称
     * @throws Exception
     */
    public String getOldAppCluster() throws Exception {
        // Returns the user's USER_APP_CLUSTER attribute as text, without consulting any cache.
        return String.valueOf(ServiceManager.getUser().get(USER_APP_CLUSTER));
    }

    
    /**
     * Returns the bare remote object without a client wrapper, and wraps any failure in a
     * RuntimeException.
     */
    public Object getRemoteObject(Class interfaceClass, boolean isCrossCenter) {
        try {
            return getEJBObject(interfaceClass,isCrossCenter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Results are cached per Class, including null, which stands for "no center package", so the
     * package scan runs at most once per class. A match means the SERVICE_PKGS entry occurs
     * anywhere in the package name, not only as a prefix; for example, an interface in
     * "com.x.crm.service.interfaces" matches "com.x.crm".
     */
    public static synchronized String getClusterName(Class interfaceClass){
    	String USE_APP_CLUSTER=(String) CLAZZ_CLUSTER_CACHE.get(interfaceClass);
    	// 此处为效率问题,采用线程同步缓存求中心名称
        if(USE_APP_CLUSTER==null){
            synchronized(CLAZZ_CLUSTER_CACHE){
            	// containsKey, not get, decides whether to scan, because a cached null must count
            	// as already resolved.
            	if(!CLAZZ_CLUSTER_CACHE.containsKey(interfaceClass)){
            		for(int i=0;i<SERVICE_PKGS.length;i++){
            			if(interfaceClass.getPackage().getName().indexOf(SERVICE_PKGS[i])!=-1){
            				USE_APP_CLUSTER=(String) CENTER_SERVICES_PKG_CLUSTER.get(SERVICE_PKGS[i]);
            				break;
            			}
            		}
            		if(USE_APP_CLUSTER!=null)
            			CLAZZ_CLUSTER_CACHE.put(interfaceClass,USE_APP_CLUSTER);
            		else
            			CLAZZ_CLUSTER_CACHE.put(interfaceClass,null);
            	}
            	// Reads back the cached value, so a class with no matching package returns null
            	// and getEJBObject uses "defaultEnv".
            	USE_APP_CLUSTER=(String)CLAZZ_CLUSTER_CACHE.get(interfaceClass);
            }
        }
    	return USE_APP_CLUSTER;
    	
    	
    }

}
