/*
 * Client-side control for reconnecting, switching cluster groups, listing groups and reading the
 * current and old app cluster names.
 */
package com.ai.appframe2.complex.service.interfaces;

import java.util.Map;

/**
 * 客户端集群组控制
 */
public interface IServiceClientControl {

	public void reconnect() throws Exception;

	public void connect(String group) throws Exception;

	public Map listGroups() throws Exception;

	public String getCurrentAppCluster() throws Exception;

	public String getOldAppCluster() throws Exception;
}
