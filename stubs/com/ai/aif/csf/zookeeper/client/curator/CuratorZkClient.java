/*
 * Stand-in for the Curator based client of the AIF CSF library (com.ai.aif.csf, not available),
 * written over Apache Curator 5: only the members the framework calls.
 */
package com.ai.aif.csf.zookeeper.client.curator;

import com.ai.aif.csf.zookeeper.client.api.ChildrenChangeListener;
import com.ai.aif.csf.zookeeper.client.api.ZkClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.api.CuratorWatcher;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.framework.state.ConnectionStateListener;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.zookeeper.AddWatchMode;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;

public class CuratorZkClient implements ZkClient {

	private static transient Log log = LogFactory.getLog(CuratorZkClient.class);

	private CuratorFramework client = null;

	public CuratorZkClient(String connectString) {
		client = CuratorFrameworkFactory.newClient(connectString, new ExponentialBackoffRetry(1000, 3));
		client.start();
	}

	public List<String> getChildren(String path) throws Exception {
		try {
			return client.getChildren().forPath(path);
		} catch (KeeperException.NoNodeException ex) {
			return new ArrayList<String>();
		}
	}

	/**
	 * a persistent watch stays registered: every change of the children (and the creation or deletion
	 * of the node itself) calls the listener with the children of that moment. The watch belongs to the
	 * session: a new session (after an expiry) sets it again and calls the listener once.
	 */
	public List<String> getChildrenAndRegisterForeverListener(final String path, final ChildrenChangeListener listener)
			throws Exception {
		final CuratorWatcher watcher = new CuratorWatcher() {
			public void process(WatchedEvent event) throws Exception {
				if (event.getType() == Watcher.Event.EventType.None) {
					return;
				}
				listener.childrenChanged(path, getChildren(path));
			}
		};
		client.watchers().add().withMode(AddWatchMode.PERSISTENT).usingWatcher(watcher).forPath(path);
		final long[] session = { client.getZookeeperClient().getZooKeeper().getSessionId() };
		addStateListener(new ConnectionStateListener() {
			public void stateChanged(CuratorFramework c, ConnectionState newState) {
				try {
					// a reconnection in the same session keeps the watch
					if (newState == ConnectionState.RECONNECTED && c.getZookeeperClient().getZooKeeper().getSessionId() != session[0]) {
						session[0] = c.getZookeeperClient().getZooKeeper().getSessionId();
						c.watchers().add().withMode(AddWatchMode.PERSISTENT).usingWatcher(watcher).forPath(path);
						listener.childrenChanged(path, getChildren(path));
					}
				} catch (Exception ex) {
					log.error("Watch of " + path + " not set again for the new session", ex);
				}
			}
		});
		return getChildren(path);
	}

	public boolean isPathExist(String path) throws Exception {
		return client.checkExists().forPath(path) != null;
	}

	/** creates the node ephemeral (sequential if asked), the missing parents persistent */
	public void createEphemeral(String path, boolean sequential) throws Exception {
		client.create().creatingParentsIfNeeded()
				.withMode(sequential ? CreateMode.EPHEMERAL_SEQUENTIAL : CreateMode.EPHEMERAL).forPath(path);
	}

	public void addStateListener(ConnectionStateListener listener) {
		client.getConnectionStateListenable().addListener(listener);
	}
}
