/*
 * Acts as a dynamic proxy handler around a service client: it forwards each call reflectively and
 * retries only when the failure's cause is a java.rmi.ConnectException. To retry, it fetches a
 * fresh proxy from ServiceFactory, by interface when one was given and otherwise by service id,
 * and invokes through that proxy's handler. A static map shared by all handlers counts attempts
 * per interface name and thread. The count is cleared on success, on any other error, and once it
 * exceeds MAX_RETRY, at which point the original cause is rethrown.
 */
package com.ai.appframe2.complex.service.proxy;

import com.ai.appframe2.service.ServiceFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.ConnectException;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 重试机制
 *
 */
public final class SelfLBSProxyInvocationHandler implements InvocationHandler{
	private static transient Log log = LogFactory.getLog(SelfLBSProxyInvocationHandler.class);
	private Object _client = null;
	private Class _interface = null;
	private String _service_id = null;
	private String _interface_name = null;
	/**
	 * Keys are the interface name, "@" and the thread id, so concurrent threads calling the same
	 * service keep separate counts.
	 */
	private static ConcurrentHashMap retryCountMap=new ConcurrentHashMap();
	private static final Integer MAX_RETRY = 3;

	/**
	 * iface为调用者要的接口，按serviceId取服务时为null；重试时按同样的方式重新取服务
	 */
	public SelfLBSProxyInvocationHandler(Object client, Class iface, String serviceId){
		_client = client;
		_interface = iface;
		_service_id = serviceId;
		_interface_name = iface != null ? iface.getCanonicalName() : serviceId;
	}
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		Object rtn = null;

		try {
			rtn = method.invoke(_client, args);
			removeRetryCount();
		} catch (Throwable ex) {
			if(!(ex.getCause() instanceof ConnectException)){
				removeRetryCount();
				// Unwraps InvocationTargetException so the caller sees the service's own exception
				// rather than the reflection wrapper.
				throw ex instanceof InvocationTargetException ? ex.getCause() : ex;
			}
			Integer count = increaseRetryCount();
			// The first connect failure gives count 1, so failures 1 to 3 retry and the fourth
			// gives up, allowing at most three retries after the first call.
			if(count>MAX_RETRY){
				log.error(String.format("Retry invoke '%s' for %s times, service invoke failed!", _interface_name,MAX_RETRY));
				removeRetryCount();
				throw ex instanceof InvocationTargetException ? ex.getCause() : ex;
			}
			rtn = retryInvoke(method,args);
		}

		return rtn;
	}

	private Object retryInvoke(Method method, Object[] args) throws Throwable {
		Object proxy = _interface != null ? ServiceFactory.getService(_interface) : ServiceFactory.getService(_service_id);
		SelfLBSProxyInvocationHandler handler = (SelfLBSProxyInvocationHandler) Proxy.getInvocationHandler(proxy);
		// The nested invoke shares this thread's counter only when the new handler has the same
		// interface name, since that name forms the key.
		return handler.invoke(handler.getClientObject(),method,args);
	}

	// 每个线程的一次调用各自计数重试
	private Integer increaseRetryCount(){
		String key = _interface_name + "@" + Thread.currentThread().getId();
		Integer count = retryCountMap.get(key) == null?1:(Integer) retryCountMap.get(key)+1;
		retryCountMap.put(key,count);
		return count;
	}

	private void removeRetryCount(){
		retryCountMap.remove(_interface_name + "@" + Thread.currentThread().getId());
	}
	public Object getClientObject(){
		return _client;
	}
}
