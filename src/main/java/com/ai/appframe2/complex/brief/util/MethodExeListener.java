/*
 * Static helper for service calls, configured entirely in a static initializer. The initializer
 * loads the service registry into lookup maps between implementation class, interface and service
 * id. It also reads optional control, authority-filter and custom-object class names and can build
 * a thread pool. At runtime the lookups resolve names with naming-convention fallbacks, and
 * wrapMethod caches reflected methods per implementation class. The data gates delegate to the
 * filter only when one is configured. A shared counter, checked against a lazily loaded capacity,
 * tracks server concurrency.
 */
package com.ai.appframe2.complex.brief.util;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.complex.brief.ceiling.interfaces.ISrvControl;
import com.ai.appframe2.complex.brief.filter.interfaces.ISrvFiler;
import com.ai.appframe2.complex.util.MiscHelper;
import com.ai.appframe2.complex.util.RuntimeServerUtil;
import com.ai.appframe2.complex.xml.XMLHelper;
import com.ai.appframe2.complex.xml.cfg.defaults.Property;
import com.ai.appframe2.complex.xml.cfg.services.Service;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MethodExeListener {
	
	private static transient Log log = LogFactory.getLog(MethodExeListener.class);
	
	/**
	 * Stays null when METHOD_EXE_TIMEOUT_POOL is blank or its parsing fails.
	 */
	private static ExecutorService EXEPOOL = null;
	
	/**
	 * Only the class name is kept; getControlInstance creates a new instance from it on every
	 * call.
	 */
	private static String _CONTROL_INSTANCE_CLASS = null;
	
	/**
	 * When null, both data gates return true without any check.
	 */
	private static ISrvFiler _FILTER_FACTORY = null;
	
	private static boolean IS_ENABLE_SERVER_CONCURRENT = false;
	
	private static AtomicInteger CONCURRENT_LIMIT_ATO = new AtomicInteger(0);
	
	private static String OVERLOAD_MESSAGE = "服务端调用并发超过负荷";
			
	
	/**
	 * Maps implementation class name to service id. It is synchronized because
	 * getInterfaceFromImpl adds derived interface names to it at runtime, mixing those values with
	 * the ids.
	 */
	private static Map _SERVICE_IMPL_INTERFACE = Collections.synchronizedMap(new HashMap());
	
	/**
	 * Interface name to service id; like the id-to-interface map below, only the static
	 * initializer writes it.
	 */
	private static Map _SERVICE_INTERFACE_ID = new HashMap();
	
	private static Map _SERVICE_ID_INTERFACE = new HashMap();
	
	/**
	 * One counter shared by every caller: acquire increments it, release decrements it.
	 */
	private static final AtomicInteger SERVER_CONCURRENT_LIMIT = new AtomicInteger(0);
	
	/**
	 * Zero means not loaded yet; getSERVER_TOTAL_CAPACITY fetches it on demand.
	 */
	private static int SERVER_TOTAL_CAPACITY = 0;
	
	private static final Map METHOD_CACHE = new HashMap(); 
	
	/*
	 * 用户自定义对象
	 */
	public static IDaemonThreadLocal _DAEMON_CLASS = null;
	
	static{
		// Any failure in the first two blocks is rethrown as RuntimeException, so the class fails
		// to initialise. A failure in the pool block is only printed.
		try {
			Service[] services = XMLHelper.getInstance().getServices();
			for(int i=0;i<services.length;i++){
				Service service = services[i];
				Property[] properties = service.getPropertys();
				String interfaceClass = MiscHelper.getInterfaceClassByPropertyAndServiceId(service.getId(),properties);
				String implClass = MiscHelper.getImplClassByPropertyAndServiceId(service.getId(),properties);
				_SERVICE_IMPL_INTERFACE.put(implClass, service.getId());
				_SERVICE_INTERFACE_ID.put(interfaceClass, service.getId());
				_SERVICE_ID_INTERFACE.put(service.getId(), interfaceClass);
			}
		}catch(Exception ex){
			log.error("获取服务control类异常",ex);
			throw new RuntimeException("获取服务control类异常",ex);
		}
		try{
			String srv_factory = AIConfigManager.getConfigItem("SRV_CONTROL_FACTORY");
			if(StringUtils.isNotBlank(srv_factory)){
				_CONTROL_INSTANCE_CLASS = srv_factory;
			}
			String authority_factory = AIConfigManager.getConfigItem("SRV_AUTHORITY_FACTORY");
			if(StringUtils.isNotBlank(authority_factory)){
				_FILTER_FACTORY = (ISrvFiler) Class.forName(authority_factory).newInstance();
			}
			String _DAEMON_CUST_OBJECT_CLASS = AIConfigManager.getConfigItem("_DAEMON_CUST_OBJECT_CLASS");
			if(StringUtils.isNotBlank(_DAEMON_CUST_OBJECT_CLASS)){
				 _DAEMON_CLASS = (IDaemonThreadLocal) Class.forName(_DAEMON_CUST_OBJECT_CLASS).newInstance();
			}
		}catch(Exception ex){
			log.error("获取服务control或authority类异常",ex);
			throw new RuntimeException("获取服务control或authority类异常",ex);
		}
		boolean isPoolOk = true;
		try{
			String strPool = AIConfigManager.getConfigItem("METHOD_EXE_TIMEOUT_POOL");
			if (! StringUtils.isBlank(strPool)){
				Map map = new HashMap();
				// Expected form is semicolon-separated key=value pairs, e.g.
				// "type=pool;min=2;max=10;bufferSize=100;keepAliveSecond=60". A pair with more or
				// fewer than one '=' or a blank side is dropped.
				String[] tmp1 = strPool.split(";");
				if (tmp1 != null && tmp1.length > 0){
					for (int i = 0; i < tmp1.length; i++){
						String[] tmp2 = tmp1[i].split("=");
						if (tmp2 != null && tmp2.length == 2 && ! (StringUtils.isBlank(tmp2[0])) && ! (StringUtils.isBlank(tmp2[1]))){
							map.put(tmp2[0], tmp2[1]);
						}
					}
				}
				// If "type" is missing this is null and the call below throws. The Throwable catch
				// then leaves EXEPOOL null.
				String type = (String)map.get("type");
				if (type.equalsIgnoreCase("fixed")){
					EXEPOOL = Executors.newFixedThreadPool(Integer.parseInt((String)map.get("size")), new TimeoutExecThreadFactory());
					log.error("线程池的配置为：" + map.toString());
				}else if (type.equalsIgnoreCase("pool")){
					int min = Integer.parseInt((String)map.get("min"));
					int max = Integer.parseInt((String)map.get("max"));
					int bufferSize = Integer.parseInt((String)map.get("bufferSize"));
					int keepAliveSecond = Integer.parseInt((String)map.get("keepAliveSecond"));
					// With min=2, max=10 and bufferSize=100, tasks queue after two threads are
					// busy. Threads grow toward ten only once the 100-slot queue is full.
					EXEPOOL = new ThreadPoolExecutor(min, max, keepAliveSecond, TimeUnit.SECONDS, new LinkedBlockingQueue(bufferSize), new TimeoutExecThreadFactory());
					log.error("线程池的配置为：" + map.toString());
				}else{
					throw new RuntimeException("线程池类型不合法！");
				}
			}else{
				isPoolOk = false;
				log.error("未能创建线程池！");
			}
		}catch(Throwable ex){
			isPoolOk = false;
			ex.printStackTrace();
		}
	}

	/**
	 * 不支持，总是抛出异常
	 */
	public static Object methodExecute(Object object, Method method, Object[] objectArray) throws Exception {
		throw new Exception("function not support");
	}

	public static ISrvControl getControlInstance(){
		ISrvControl rtn = null;
		if(StringUtils.isNotBlank(_CONTROL_INSTANCE_CLASS)){
			try{
				// Returns null when no control class is configured; otherwise it returns a fresh
				// instance each call.
				rtn = (ISrvControl) Class.forName(_CONTROL_INSTANCE_CLASS).newInstance();
			}catch(Exception ex){
				throw new RuntimeException("类型转换出错",ex);
			}
		}
		return rtn;
	}
	
	public static ISrvFiler getFilterInstance(){
		return _FILTER_FACTORY;
	}

	private static AtomicInteger acquireClientConcurrentLimit() throws Exception {
		SERVER_CONCURRENT_LIMIT.incrementAndGet();
		return SERVER_CONCURRENT_LIMIT;
	}

	/*
	 * judge if the concurrent is overloaded
	 */
	private static void judgeClientConcurrentLimit(AtomicInteger ai) throws Exception {
		// The counter already includes the current call, so with capacity 50 the 51st concurrent
		// caller gets the overload exception.
		int currentCapacity = ai.get();
		if (currentCapacity > getSERVER_TOTAL_CAPACITY()){
			String serverName = RuntimeServerUtil.getServerName();
			String capacity = String.valueOf(SERVER_TOTAL_CAPACITY);
			String msg = OVERLOAD_MESSAGE;
			msg = StringUtils.replace(msg, "{server_name}", serverName);
			msg = StringUtils.replace(msg, "{capacity}", capacity);
			throw new Exception(msg);
		}
	}

	private static int getSERVER_TOTAL_CAPACITY() {
		// A capacity of 0 returned by the control instance is never cached, so it is asked again
		// on every check.
		if (SERVER_TOTAL_CAPACITY != 0){
			return SERVER_TOTAL_CAPACITY;
		}
		String serverName = RuntimeServerUtil.getServerName();
		SERVER_TOTAL_CAPACITY = getControlInstance().getServerLimitCapicity(serverName);
		return SERVER_TOTAL_CAPACITY;
	}
	
	private static void releaseClientConcurrentLimit(AtomicInteger ai){
		if (ai != null){
			ai.decrementAndGet();
		}
	}

	public static String getInterfaceFromImpl(Class sv_class){
		// Registered implementations map to their service id. Any other class falls through to a
		// name derived by convention.
		if(_SERVICE_IMPL_INTERFACE.containsKey(sv_class.getName())){
			return (String)_SERVICE_IMPL_INTERFACE.get(sv_class.getName());
		}
		StringBuffer sb = new StringBuffer();
		// E.g. a.b.impl.FooSVImpl: the package becomes "a.b.interfaces.I" and the simple name
		// "FooSV", giving "a.b.interfaces.IFooSV". This string is cached under the class name.
		sb.append(StringUtils.replace(sv_class.getPackage().getName(),"impl","interfaces.I"));
		sb.append(StringUtils.replace(sv_class.getSimpleName(),"Impl",""));
		_SERVICE_IMPL_INTERFACE.put(sv_class.getName(), sb.toString());
		return (String)_SERVICE_IMPL_INTERFACE.get(sv_class.getName());
	}

	public static String getIdFromInterface(String inter_name){
		if(_SERVICE_INTERFACE_ID.containsKey(inter_name)){
			return (String)_SERVICE_INTERFACE_ID.get(inter_name);
		}
		// A name containing "interfaces.I" that is not registered is used as its own id.
		if(inter_name.indexOf("interfaces.I")>-1){
			return inter_name;
		}
		throw new RuntimeException("无法找到接口"+inter_name+"对应的ID");
	}

	public static String getInterfaceFromId(String id){
		if(_SERVICE_ID_INTERFACE.containsKey(id)){
			return (String)_SERVICE_ID_INTERFACE.get(id);
		}
		// Symmetric fallback: an id that already looks like an interface name is returned
		// unchanged.
		if(id.indexOf("interfaces.I")>-1){
			return id;
		}
		throw new RuntimeException("无法找到ID:"+id+"对应的接口");
	}

	private static Method wrapMethod(Object object, Method interMethod)
	throws Exception {
		Class[] parameterType = interMethod.getParameterTypes();
		// The key is implementation class, method name and simple parameter type names, e.g.
		// "x.FooSVImpl^query^String^long". The concrete class is looked up with the interface
		// method's parameter types.
		StringBuffer key = new StringBuffer();
		key.append(object.getClass().getName());
		key.append("^");
		key.append(interMethod.getName());
		for (int i = 0; i < parameterType.length; i++) {
			key.append("^");
			key.append(parameterType[i].getSimpleName());
		}
		String cacheKey = key.toString();
		// First read is unlocked; on a miss, the lock is taken and the key rechecked so only one
		// thread resolves and stores it.
		Method rtn = (Method) METHOD_CACHE.get(cacheKey);
		if (rtn == null) {
			synchronized (METHOD_CACHE) {
				if (!METHOD_CACHE.containsKey(cacheKey)) {
					Method method = object.getClass().getMethod(
							interMethod.getName(), parameterType);
					if (method == null) {
						String[] classesName = new String[parameterType.length];
						for (int i = 0; i < classesName.length; i++) {
							classesName[i] = parameterType[i].getName();
						}
						log.error("方法没找到："
										+ object.getClass().getName() + ":"
										+ interMethod.getName());
					}
					METHOD_CACHE.put(cacheKey, method);
					if (log.isDebugEnabled()) {
						log.debug("key=" + key + " not found in METHOD_CACHE");
					}
				}
				rtn = (Method) METHOD_CACHE.get(cacheKey);
			}
		}
		return rtn;
	}
	
	public static boolean ifSrvObject(Object obj){
		boolean rtn = false;
		// getClass is called before the try, so obj must be non-null.
		String cla_name = obj.getClass().getName();
		try{
			// A class counts as a service if its name contains "SVImpl" or it is a key of the
			// implementation map. That map also holds classes added by getInterfaceFromImpl.
			if(StringUtils.isNotBlank(cla_name) && StringUtils.contains(cla_name, "SVImpl")){
				rtn = true;
			}else if(_SERVICE_IMPL_INTERFACE.containsKey(cla_name)){
				rtn = true;
			}
		}catch(Exception ex){
			log.error("获取对象"+cla_name+"的类型失败");
		}catch(Throwable e){
			// 忽略其他错误，按非服务对象处理
		}
		return rtn;
	}
	
	public static boolean innerDataGate(DataContainerInterface dc){
		if(_FILTER_FACTORY== null)
			return true;
		else {
			Boolean rtn = true;
			// Flags are tested in order new, deleted, modified, so a container that is both new
			// and deleted is judged as an insert. One with no flag set passes as true.
			if(dc.isNew())
				rtn = _FILTER_FACTORY.innerDataGate(ISrvFiler.FILTER_DATA_OPER_TYPE_INSERT,dc);
			else if(dc.isDeleted())
				rtn = _FILTER_FACTORY.innerDataGate(ISrvFiler.FILTER_DATA_OPER_TYPE_DELETE, dc);
			else if(dc.isModified())
				rtn = _FILTER_FACTORY.innerDataGate(ISrvFiler.FILTER_DATA_OPER_TYPE_MODIFY, dc);
			return rtn;
		}
	}
	
	public static boolean innerDataGatePloy(DataContainerInterface dc){
		if(_FILTER_FACTORY== null)
			return true;
		else {
			// Same flag order as innerDataGate, but it asks the filter's innerDataSecurityControl
			// instead of innerDataGate.
			Boolean rtn = true;
			if(dc.isNew())
				rtn = _FILTER_FACTORY.innerDataSecurityControl(ISrvFiler.FILTER_DATA_OPER_TYPE_INSERT,dc);
			else if(dc.isDeleted())
				rtn = _FILTER_FACTORY.innerDataSecurityControl(ISrvFiler.FILTER_DATA_OPER_TYPE_DELETE, dc);
			else if(dc.isModified())
				rtn = _FILTER_FACTORY.innerDataSecurityControl(ISrvFiler.FILTER_DATA_OPER_TYPE_MODIFY, dc);
			return rtn;
		}
	}
	
	public static void main(String[] arg) throws Exception{
		// Loads a single class by name and prints whether ifSrvObject treats an instance of it as
		// a service.
		Object c = Class.forName("com.ai.secframe.hn.service.pubapi.impl.SysLoginImpl").newInstance();
		Boolean isSrv =ifSrvObject(c);
		System.out.println(isSrv);
	}
}
