package com.ai.appframe2.complex.service.interfaces;

import java.util.Map;

/**
 * Adds reconnect and app cluster switching to IServiceClientControl; every call names the service
 * factory it acts on.
 */
public interface IServiceClientControlNew extends IServiceClientControl{
	/**
	 * 手动重新连接ServiceClient
	 * @param serviceFactoryName
	 * @throws Exception
	 */
	public void reconnect(String serviceFactoryName) throws Exception;
	/**
	 * 连接核心云群
	 * @param serviceFactoryName
	 * @param appCluster 目标云群
	 * @throws Exception
	 */
	public void connect(String serviceFactoryName, String appCluster) throws Exception;
	/**
	 * 列出当前serviceClient连接当前core所属分组
	 * @param serviceFactoryName
	 * @return
	 * @throws Exception
	 */
	public Map listGroups(String serviceFactoryName) throws Exception;
	/**
	 * 获取当前core所属云群
	 * @param serviceFactoryName
	 * @return
	 * @throws Exception
	 */
	public String getCurrentAppCluster(String serviceFactoryName) throws Exception;
	/**
	 * 获取切换之前原始core所属云群
	 * @param serviceFactoryName
	 * @return
	 * @throws Exception
	 */
	public String getOldAppCluster(String serviceFactoryName) throws Exception;
}
