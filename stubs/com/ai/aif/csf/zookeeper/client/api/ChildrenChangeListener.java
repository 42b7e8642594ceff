/*
 * Stand-in for the children listener of the AIF CSF ZooKeeper client (com.ai.aif.csf, not available).
 */
package com.ai.aif.csf.zookeeper.client.api;

import java.util.List;

public interface ChildrenChangeListener {

	public void childrenChanged(String path, List<String> newChildrenList) throws Exception;
}
