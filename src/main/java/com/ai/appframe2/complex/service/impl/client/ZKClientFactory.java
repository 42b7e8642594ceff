/*
 * Supplies one lazily created Curator ZooKeeper client shared by all callers, using the ZK_URL
 * setting read once at class load. If that read fails, class initialization fails with it.
 */
package com.ai.appframe2.complex.service.impl.client;

import com.ai.aif.csf.zookeeper.client.curator.CuratorZkClient;
import com.ai.appframe2.common.AIConfigManager;
import com.asiainfo.appframe.ext.flyingserver.org.apache.commons.lang.StringUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ZKClientFactory {
	private static transient Log log = LogFactory.getLog(ZKClientFactory.class);
	private static String zkURL = null;
	private static volatile CuratorZkClient client = null;
	static {
		try {
			zkURL = AIConfigManager.getConfigItem("ZK_URL");
		} catch (Exception ex) {
			String error = "Read ZK_URL from AIConfig failed!";
			log.error(error);
			throw new RuntimeException(error, ex);
		}
	}

	/**
	 * Double-checked under the class lock, so concurrent first calls create only one client.
	 * Returns null whenever ZK_URL is blank.
	 */
	public static CuratorZkClient getZookeeperClient() {

		if (client == null) {
			synchronized (ZKClientFactory.class) {
				if (client == null) {
					if ((StringUtils.isNotBlank(zkURL))) {
						client = new CuratorZkClient(zkURL);
					}
				}
			}
		}
		return client;
	}

}
