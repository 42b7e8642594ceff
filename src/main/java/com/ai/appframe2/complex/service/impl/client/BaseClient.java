/*
 * Each client is stamped at construction with the shared version counter, which is read and bumped
 * under the class lock. getRemote compares the stamp with the counter. If the counter moved and an
 * interface class was set, it fetches a new remote through the service invoke proxy with the
 * stored cross-center flag. Without an interface class, the first remote is kept.
 */
package com.ai.appframe2.complex.service.impl.client;

import com.ai.appframe2.service.ServiceFactory;

/**
 * 生成的EJB客户端a.b.ejb.IFooSVClient的父类：持有远程对象；reconnect/connect增加全局版本后，
 * 已经发出的客户端在下一次调用前重新取得远程对象
 */
public abstract class BaseClient {

	private static long GLOBAL_VERSION = 0;

	private Object remote = null;

	private long version;

	private Class interfaceClass = null;

	private boolean crossCenter = false;

	public BaseClient(Object remote) {
		this.version = getGlobalVersion();
		this.remote = remote;
	}

	public static synchronized void incrementGlobalVersion() {
		GLOBAL_VERSION++;
	}

	private static synchronized long getGlobalVersion() {
		return GLOBAL_VERSION;
	}

	/**
	 * 子类在每次调用时取远程对象
	 */
	protected Object getRemote() {
		long current = getGlobalVersion();
		if (interfaceClass != null && version != current) {
			remote = ServiceFactory.getServiceInvoke().getRemoteObject(interfaceClass, crossCenter);
			version = current;
		}
		return remote;
	}

	public void setInterfaceClass(Class interfaceClass) {
		this.interfaceClass = interfaceClass;
	}

	public void setCrossCenter(boolean crossCenter) {
		this.crossCenter = crossCenter;
	}
}
