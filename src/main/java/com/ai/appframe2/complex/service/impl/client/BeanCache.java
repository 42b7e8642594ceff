/*
 * Static lookups that mirror UipBeanCache's by center, by big district and cross-center. In
 * self-LBS mode each call asks the environment cache for a context and builds a new remote from
 * it, with nothing cached. Otherwise the call passes to the UipBeanCache method of the same name.
 */
package com.ai.appframe2.complex.service.impl.client;

import com.ai.appframe2.complex.service.impl.uip.UipBeanCache;
import com.ai.appframe2.complex.service.impl.uip.UipEnvCache;

import javax.ejb.EJBHome;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Esb的远程对象缓存，与UipBeanCache相同(EnvCache即UipEnvCache)；自负载均衡(LBS_SELF_ALGORITHM)时不缓存，
 * 每次在选中的环境上取远程对象，SelfLBSProxyInvocationHandler的重试才能到达别的环境
 */
public class BeanCache extends UipBeanCache {

	public static Object getRemoteObject(UipEnvCache objEnvCache, String center, String jndi, Class homeClass) throws Exception {
		if (EnvCache.isSelfLbs()) {
			return create(objEnvCache.getContext(center), jndi, homeClass);
		}
		return UipBeanCache.getRemoteObject(objEnvCache, center, jndi, homeClass);
	}

	public static Object getRemoteObjectOnBigDistrict(UipEnvCache objEnvCache, String bigdistrict, String jndi, Class homeClass) throws Exception {
		if (EnvCache.isSelfLbs()) {
			return create(objEnvCache.getContextOnBigDistrict(bigdistrict, null), jndi, homeClass);
		}
		return UipBeanCache.getRemoteObjectOnBigDistrict(objEnvCache, bigdistrict, jndi, homeClass);
	}

	public static Object getCrossCenterRemoteObject(UipEnvCache objEnvCache, String jndi, Class homeClass) throws Exception {
		if (EnvCache.isSelfLbs()) {
			return create(objEnvCache.getCrossCenterContext(null), jndi, homeClass);
		}
		return UipBeanCache.getCrossCenterRemoteObject(objEnvCache, jndi, homeClass);
	}

	private static Object create(InitialContext ctx, String jndi, Class homeClass) throws Exception {
		// Looks up the home under the JNDI name and narrows it to the home class, as RMI-IIOP
		// references require.
		EJBHome home = (EJBHome) PortableRemoteObject.narrow(ctx.lookup(jndi), homeClass);
		// Calls the home's no-argument create reflectively; a failure inside create arrives
		// wrapped in InvocationTargetException.
		return homeClass.getMethod("create").invoke(home, (Object[]) null);
	}
}
