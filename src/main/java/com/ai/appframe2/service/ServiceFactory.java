/*
 * Lazily creates one process-wide service invoker from the class named in the framework's
 * defaults, proxy and clazz configuration, and hands out service clients through it. getService
 * looks a client up either by interface or by id. wrap then returns the client as is, or puts it
 * behind a JDK dynamic proxy with a SelfLBSProxyInvocationHandler when the self load-balancing
 * algorithm setting is non-blank. The first successful getServiceInvoke also registers a
 * client-control MBean on the platform MBean server, picked by which control interface the invoker
 * implements.
 */
package com.ai.appframe2.service;

import com.ai.appframe2.complex.mbean.standard.cc.ClientControl;
import com.ai.appframe2.complex.mbean.standard.cc.ClientControlMBean;
import com.ai.appframe2.complex.mbean.standard.cc.ClientControlMBeanNew;
import com.ai.appframe2.complex.mbean.standard.cc.ClientControlNew;
import com.ai.appframe2.complex.service.impl.client.EnvConfig;
import com.ai.appframe2.complex.service.interfaces.IServiceClientControl;
import com.ai.appframe2.complex.service.interfaces.IServiceClientControlNew;
import com.ai.appframe2.complex.service.interfaces.IServiceInvoke;
import com.ai.appframe2.complex.service.proxy.SelfLBSProxyInvocationHandler;
import com.ai.appframe2.complex.xml.XMLHelper;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;

import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 服务工厂：按框架配置&lt;defaults&gt;&lt;proxy&gt;&lt;clazz name&gt;实例化服务调用代理；
 * 配置了LBS_SELF_ALGORITHM时服务外包一层带重试的SelfLBSProxyInvocationHandler
 */
public final class ServiceFactory {

	private static transient Log log = LogFactory.getLog(ServiceFactory.class);

	/**
	 * 客户端集群组管理MBean的名字
	 */
	public static final String CLIENT_CONTROL_MBEAN = "appframe:type=ClientControl";

	/**
	 * Null until the first successful getServiceInvoke; read and written only under that method's
	 * class lock.
	 */
	private static IServiceInvoke serviceInvoke = null;

	private ServiceFactory() {
	}

	/**
	 * Synchronized so concurrent first callers create and register a single invoker. If
	 * instantiation fails, the field stays null and a RuntimeException wraps the cause, so the
	 * next call tries again.
	 */
	public static synchronized IServiceInvoke getServiceInvoke() {
		if (serviceInvoke == null) {
			try {
				serviceInvoke = (IServiceInvoke) Class.forName(XMLHelper.getInstance().getDefaults().getProxy().getClazz().getName()).newInstance();
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			// Reached only on the path that just created the invoker, so registration is attempted
			// once per creation.
			registerClientControl(serviceInvoke);
		}
		return serviceInvoke;
	}

	public static Object getService(Class interfaceClass) {
		return wrap(getServiceInvoke().getService(interfaceClass), interfaceClass, null);
	}

	public static Object getService(String serviceId) {
		return wrap(getServiceInvoke().getService(serviceId), null, serviceId);
	}

	/**
	 * 代理暴露调用者要的接口；按serviceId取时暴露客户端的全部接口
	 */
	private static Object wrap(Object client, Class iface, String serviceId) {
		// A null client comes back null, and with no algorithm configured the raw client is
		// returned without a proxy.
		if (client == null || StringUtils.isBlank(EnvConfig.getLBS_SELF_ALGORITHM())) {
			return client;
		}
		// By interface, the proxy exposes just that interface. By id, iface is null, so every
		// interface of the client's class and its superclasses is exposed, and the caller can cast
		// to any of them.
		Class[] interfaces = iface != null ? new Class[] { iface } : (Class[]) ClassUtils.getAllInterfaces(client.getClass()).toArray(new Class[0]);
		return Proxy.newProxyInstance(client.getClass().getClassLoader(), interfaces, new SelfLBSProxyInvocationHandler(client, iface, serviceId));
	}

	private static void registerClientControl(IServiceInvoke invoke) {
		try {
			StandardMBean mbean = null;
			// The New interface is checked first, so an invoker implementing both control
			// interfaces gets the ClientControlNew bean.
			if (invoke instanceof IServiceClientControlNew) {
				mbean = new StandardMBean(new ClientControlNew(), ClientControlMBeanNew.class);
			} else if (invoke instanceof IServiceClientControl) {
				mbean = new StandardMBean(new ClientControl(), ClientControlMBean.class);
			}
			ObjectName name = new ObjectName(CLIENT_CONTROL_MBEAN);
			// An invoker implementing neither interface registers nothing, and a name already on
			// the server is left alone, so a repeat registration cannot fail as a duplicate.
			if (mbean != null && !ManagementFactory.getPlatformMBeanServer().isRegistered(name)) {
				ManagementFactory.getPlatformMBeanServer().registerMBean(mbean, name);
			}
		} catch (Exception ex) {
			// A registration failure is only logged; getServiceInvoke still returns the invoker.
			log.error("register " + CLIENT_CONTROL_MBEAN + " failed", ex);
		}
	}
}
