/*
 * Stand-in for the ZooKeeper client interface of the AIF CSF library (com.ai.aif.csf, not available):
 * only the members the framework calls.
 */
package com.ai.aif.csf.zookeeper.client.api;

import java.util.List;

public interface ZkClient {

	/** the children of the node, an empty list when the node does not exist */
	public List<String> getChildren(String path) throws Exception;

	/** the children of the node; the listener is called on every later change of them */
	public List<String> getChildrenAndRegisterForeverListener(String path, ChildrenChangeListener listener) throws Exception;
}
