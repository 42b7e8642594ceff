/*
 * Reports this JVM's server name from system properties and the local host's IP address.
 */
package com.ai.appframe2.complex.util;

import java.net.InetAddress;

/**
 * 当前应用服务器的名称和IP
 */
public final class RuntimeServerUtil {

	private RuntimeServerUtil() {
	}

	/**
	 * 系统属性appframe.server.name，否则weblogic.Name
	 */
	public static String getServerName() {
		String name = System.getProperty("appframe.server.name");
		// A blank appframe.server.name also falls back to weblogic.Name. The result is null if
		// neither property is set.
		if (name == null || name.trim().length() == 0) {
			name = System.getProperty("weblogic.Name");
		}
		return name;
	}

	public static String getServerIP() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception ex) {
			return "127.0.0.1";
		}
	}
}
