/*
 * Wraps a service implementation in a JDK dynamic proxy over all its interfaces, so every
 * interface call runs the configured interceptors around the real method. The interceptor
 * instances are created once from the framework XML defaults, kept in a static array and shared by
 * every proxy; wrap skips the proxy when none are configured. Each call runs the before hooks in
 * configuration order, then the method, then either the after hooks or the exception hooks
 * followed by a rethrow of the original cause.
 */
package com.ai.appframe2.complex.service.proxy;

import com.ai.appframe2.complex.brief.interceptors.ISrvControlInterface;
import com.ai.appframe2.complex.service.proxy.interfaces.AroundMethodInterceptor;
import com.ai.appframe2.complex.service.proxy.interfaces.CustomAroundMethodInterceptor;
import com.ai.appframe2.complex.xml.XMLHelper;
import com.ai.appframe2.complex.xml.cfg.defaults.Clazz;
import com.ai.appframe2.complex.xml.cfg.defaults.Interceptor;
import com.ai.appframe2.complex.xml.cfg.defaults.Property;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 在服务实现的每次调用前后执行defaults中interceptor配置的拦截器：
 * 前置通知、调用、后置通知，调用出现异常时为异常通知
 */
public final class InterceptorInvocationHandler implements InvocationHandler{
	private static transient Log log = LogFactory.getLog(InterceptorInvocationHandler.class);
	/**
	 * Lazily built interceptor list shared by all proxies; it stays null after a failed build, so
	 * the next wrap tries again.
	 */
	private static Object[] INTERCEPTORS = null;
	private final Object _impl;
	private final Object[] _interceptors;

	private InterceptorInvocationHandler(Object impl, Object[] interceptors){
		_impl = impl;
		_interceptors = interceptors;
	}

	/**
	 * 返回经拦截器包装的服务实现，没有配置拦截器时返回服务实现本身
	 */
	public static Object wrap(Object impl){
		Object[] interceptors = getInterceptors();
		if(interceptors.length == 0){
			return impl;
		}
		// The proxy implements interfaces only, so callers must use it through an interface; a
		// cast to the implementation class fails.
		Class[] interfaces = (Class[])ClassUtils.getAllInterfaces(impl.getClass()).toArray(new Class[0]);
		return Proxy.newProxyInstance(impl.getClass().getClassLoader(), interfaces, new InterceptorInvocationHandler(impl, interceptors));
	}

	private static synchronized Object[] getInterceptors(){
		if(INTERCEPTORS == null){
			try{
				Interceptor interceptor = XMLHelper.getInstance().getDefaults().getInterceptor();
				// A missing interceptor section gives an empty list, which makes wrap return the
				// bare implementation.
				Clazz[] clazzs = interceptor == null ? new Clazz[0] : interceptor.getClazzs();
				Object[] list = new Object[clazzs.length];
				for(int i=0;i<clazzs.length;i++){
					list[i] = Class.forName(clazzs[i].getName().trim()).newInstance();
					// Only custom interceptors get init, with their property name/value pairs
					// collected into a map.
					if(list[i] instanceof CustomAroundMethodInterceptor){
						HashMap map = new HashMap();
						Property[] properties = clazzs[i].getProperties();
						for(int j=0;j<properties.length;j++){
							map.put(properties[j].getName(), properties[j].getValue());
						}
						((CustomAroundMethodInterceptor)list[i]).init(map);
					}
				}
				INTERCEPTORS = list;
			}catch(Exception ex){
				String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.proxy.interceptor_error");
				log.error(msg, ex);
				// Wrapped as unchecked because wrap declares no exceptions, so the error reaches
				// wrap's caller.
				throw new RuntimeException(msg, ex);
			}
		}
		return INTERCEPTORS;
	}

	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		// equals, hashCode and toString go straight to the implementation without interceptors.
		if(method.getDeclaringClass() == Object.class){
			return method.invoke(_impl, args);
		}
		String name = method.getName();
		Class[] types = method.getParameterTypes();
		// A before hook that throws stops the call: the method, the remaining hooks and the
		// exception hooks do not run.
		for(int i=0;i<_interceptors.length;i++){
			// Each interceptor must be an ISrvControlInterface, which also receives the parameter
			// types, or an AroundMethodInterceptor; any other type fails the cast.
			if(_interceptors[i] instanceof ISrvControlInterface){
				((ISrvControlInterface)_interceptors[i]).beforeInterceptor(_impl, name, types, args);
			}else{
				((AroundMethodInterceptor)_interceptors[i]).beforeInterceptor(_impl, name, args);
			}
		}
		Object rtn = null;
		try{
			// Exceptions thrown by the implementation arrive wrapped in InvocationTargetException;
			// other reflection failures propagate unchanged without exception hooks.
			rtn = method.invoke(_impl, args);
		}catch(InvocationTargetException ex){
			for(int i=0;i<_interceptors.length;i++){
				if(_interceptors[i] instanceof ISrvControlInterface){
					((ISrvControlInterface)_interceptors[i]).exceptionInterceptor(_impl, name, types, args);
				}else{
					((AroundMethodInterceptor)_interceptors[i]).exceptionInterceptor(_impl, name, args);
				}
			}
			// Rethrowing the cause lets callers see the implementation's own exception instead of
			// the reflection wrapper.
			throw ex.getTargetException();
		}
		// After hooks run only on success; an after hook that throws discards the result.
		for(int i=0;i<_interceptors.length;i++){
			if(_interceptors[i] instanceof ISrvControlInterface){
				((ISrvControlInterface)_interceptors[i]).afterInterceptor(_impl, name, types, args);
			}else{
				((AroundMethodInterceptor)_interceptors[i]).afterInterceptor(_impl, name, args);
			}
		}
		return rtn;
	}
}
