/*
 * Standard MBean interface whose operations ClientControl implements by forwarding them to the
 * service invoke proxy.
 */
package com.ai.appframe2.complex.mbean.standard.cc;

import java.util.Map;

/**
 * 客户端集群组管理接口
 */
public interface ClientControlMBean {

	public void reconnect() throws Exception;

	public void connect(String group) throws Exception;

	public Map listGroups() throws Exception;

	public String getCurrentAppCluster() throws Exception;

	public String getOldAppCluster() throws Exception;
}
