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
	private String _interface_name = null;
	private static ConcurrentHashMap retryCountMap=new ConcurrentHashMap();
	private static final Integer MAX_RETRY = 3;

	public SelfLBSProxyInvocationHandler(Object client){
		_client = client;
		_interface = client.getClass().getInterfaces()[0];
		_interface_name = _interface.getCanonicalName();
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
				throw ex instanceof InvocationTargetException ? ex.getCause() : ex;
			}
			Integer count = increaseRetryCount();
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
		Object proxy = ServiceFactory.getService(_interface);
		SelfLBSProxyInvocationHandler handler = (SelfLBSProxyInvocationHandler) Proxy.getInvocationHandler(proxy);
		return handler.invoke(handler.getClientObject(),method,args);
	}

	private Integer increaseRetryCount(){
		Integer count = retryCountMap.get(_interface_name) == null?1:(Integer) retryCountMap.get(_interface_name)+1;
		retryCountMap.put(_interface_name,count);
		return count;
	}

	private void removeRetryCount(){
		retryCountMap.remove(_interface_name);
	}
	public Object getClientObject(){
		return _client;
	}
}
