/*
 * Lookups come by interface class or by service id, each in a normal and a cross-center form;
 * getRemoteObject takes the cross-center choice as a flag.
 */
package com.ai.appframe2.complex.service.interfaces;

/**
 * 服务调用代理：ServiceFactory按框架配置的proxy类实例化
 */
public interface IServiceInvoke {

	public Object getService(Class interfaceClass);

	public Object getService(String serviceId);

	public Object getCrossCenterService(Class interfaceClass);

	public Object getCrossCenterService(String serviceId);

	/**
	 * 重新取得远程对象，BaseClient在全局版本变化后使用
	 */
	public Object getRemoteObject(Class interfaceClass, boolean isCrossCenter);
}
