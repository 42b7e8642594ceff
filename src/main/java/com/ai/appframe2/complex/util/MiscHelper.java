/*
 * Derives EJB and implementation class names from a service interface name by package and suffix
 * rules, then loads them with Class.forName. Home classes and client constructors are cached per
 * interface class in two maps, and each map is used only under its own lock. A failed lookup
 * caches nothing, so the next call tries again. The service config properties interfaceClass and
 * implClass, when set, are used instead of the derived names.
 */
package com.ai.appframe2.complex.util;

import com.ai.appframe2.complex.xml.cfg.defaults.Property;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 服务的命名约定，接口a.b.interfaces.IFooSV：JNDI名为接口全名，Home为a.b.ejb.IFooSVHome，
 * 客户端为a.b.ejb.IFooSVClient，实现为a.b.impl.FooSVImpl；服务属性interfaceClass、implClass优先
 */
public final class MiscHelper {

	private static final HashMap HOME_CACHE = new HashMap();

	private static final HashMap CLIENT_CACHE = new HashMap();

	private MiscHelper() {
	}

	public static String getJndiNameByInterClassName(Class interfaceClass) throws Exception {
		return interfaceClass.getName();
	}

	public static Class getHomeClassNameByInterClassName(Class interfaceClass) throws Exception {
		synchronized (HOME_CACHE) {
			if (!HOME_CACHE.containsKey(interfaceClass)) {
				HOME_CACHE.put(interfaceClass, Class.forName(getEjbName(interfaceClass.getName(), "Home")));
			}
			return (Class) HOME_CACHE.get(interfaceClass);
		}
	}

	public static Constructor getEJBClientConstructor(Class interfaceClass) throws Exception {
		synchronized (CLIENT_CACHE) {
			if (!CLIENT_CACHE.containsKey(interfaceClass)) {
				String name = getEjbName(interfaceClass.getName(), "Client");
				Constructor[] c = Class.forName(name).getConstructors();
				for (int i = 0; i < c.length; i++) {
					// If the client class has several public one-argument constructors, the last
					// one listed is kept.
					if (c[i].getParameterTypes().length == 1) {
						CLIENT_CACHE.put(interfaceClass, c[i]);
					}
				}
				if (!CLIENT_CACHE.containsKey(interfaceClass)) {
					throw new Exception(name + " has no public constructor taking the remote object");
				}
			}
			return (Constructor) CLIENT_CACHE.get(interfaceClass);
		}
	}

	/**
	 * 实现类不在classpath上时返回null
	 */
	public static Class getImplClassByInterClassName(Class interfaceClass) throws Exception {
		return getImplClassByInterClassName(interfaceClass.getName());
	}

	public static Class getImplClassByInterClassName(String interfaceClassName) throws Exception {
		try {
			return Class.forName(getImplName(interfaceClassName));
		} catch (ClassNotFoundException ex) {
			// A missing implementation class gives null rather than an error.
			return null;
		}
	}

	public static String getInterfaceClassByPropertyAndServiceId(String serviceId, Property[] properties) throws Exception {
		String rtn = getProperty("interfaceClass", properties);
		return rtn != null ? rtn : serviceId;
	}

	public static String getImplClassByPropertyAndServiceId(String serviceId, Property[] properties) throws Exception {
		String rtn = getProperty("implClass", properties);
		return rtn != null ? rtn : getImplName(getInterfaceClassByPropertyAndServiceId(serviceId, properties));
	}

	private static String getProperty(String name, Property[] properties) {
		for (int i = 0; properties != null && i < properties.length; i++) {
			// The name is matched ignoring case. Blank values are passed over; the first usable
			// one wins and is returned trimmed.
			if (name.equalsIgnoreCase(properties[i].getName()) && StringUtils.isNotBlank(properties[i].getValue())) {
				return properties[i].getValue().trim();
			}
		}
		return null;
	}

	private static String getEjbName(String interfaceName, String suffix) {
		// a.b.interfaces.IFooSV with Home gives a.b.ejb.IFooSVHome. The leading dot lets a name
		// without a package still yield its simple name.
		return getParentPackage(interfaceName) + "ejb." + StringUtils.substringAfterLast("." + interfaceName, ".") + suffix;
	}

	private static String getImplName(String interfaceName) {
		String simple = StringUtils.substringAfterLast("." + interfaceName, ".");
		// Only the first character is dropped, and only when it is I; a.b.interfaces.FooSV gives
		// a.b.impl.FooSVImpl.
		if (simple.startsWith("I")) {
			simple = simple.substring(1);
		}
		return getParentPackage(interfaceName) + "impl." + simple + "Impl";
	}

	/**
	 * a.b.interfaces.IFooSV -> "a.b."
	 */
	private static String getParentPackage(String interfaceName) {
		String pkg = StringUtils.substringBeforeLast(interfaceName, ".");
		// interfaces.IFooSV gives pkg interfaces, which has no dot, so the prefix is empty. A name
		// with no dot at all also gives an empty prefix.
		return pkg.indexOf('.') < 0 ? "" : StringUtils.substringBeforeLast(pkg, ".") + ".";
	}
}
