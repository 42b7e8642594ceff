/*
 * Writes an Env into ZooKeeper as an ephemeral node under ENV_CATALOG/cluster, with a node name
 * that encodes the env's name, center, district, group and properties. register builds that path,
 * then creates the node with up to three attempts and exits the JVM if all of them fail. Only when
 * the node was newly created does it add a connection listener that creates it again after each
 * reconnect. Both steps use the client from ZKClientFactory.
 */
package com.ai.appframe2.complex.service.impl.client.register.impl;

import com.ai.aif.csf.zookeeper.client.curator.CuratorZkClient;
import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.complex.service.impl.client.ZKClientFactory;
import com.ai.appframe2.complex.service.impl.client.register.EnvRegister;
import com.ai.appframe2.complex.xml.cfg.defaults.Env;
import com.ai.appframe2.complex.xml.cfg.defaults.Property;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.framework.state.ConnectionStateListener;

public class EnvRegisterZKImpl implements EnvRegister
{
    private transient Log log = LogFactory.getLog(EnvRegisterZKImpl.class);
    
    /**
     * Set once in the constructor. For example, ENV_CATALOG "/env" gives "/env/cluster", and every
     * env node sits directly below it.
     */
    private String clusterPath = null;
    
    private final int TRY_COUNT = 3;
    

    public EnvRegisterZKImpl()
    {
        // Any failure while reading or normalizing the item is rethrown unchecked, so no instance
        // can exist without clusterPath.
        try {
            String catalog = AIConfigManager.getConfigItem("ENV_CATALOG");
            // Leaves exactly one slash before "cluster", whether or not the configured value
            // already ends with one.
            catalog = catalog.endsWith("/") ? catalog : (catalog + "/");
            clusterPath = catalog + "cluster";
        } catch (Exception ex) {
            String error = "Read ENV_CATALOG from AIConfig failed!";
            throw new RuntimeException(error, ex);
        }
        
    }

    public void register(Env env)
    {
        String path = buildEnvPath(env);
        if (StringUtils.isBlank(path)) {
            return;
        }
        
        // The reconnect listener is added only when this call created the node; if the path
        // already existed, none is added.
        if (createEnvPath(path)) {
            createEnvPathWhenReconnect(path);
        }
    }
    
    private String buildEnvPath(Env env)
    {
        if (env == null) {
            return null;
        }
        
        String name = env.getName();
        String center = env.getCenter();
        String district = env.getBigdistrict();
        String group = env.getGroup();
        StringBuilder paramBuf = new StringBuilder();
        // A null center or group is appended as the text "null", while a null district is dropped
        // together with its separator. For example, name A, center C, no district and group G give
        // "A?C&G".
        paramBuf.append(name).append("?").append(center).append("&")
            .append(district != null ? (district + "&") : "").append(group);
        
        Property[] properties = env.getProperties();
        if (!ArrayUtils.isEmpty(properties)) {
            for (int i = 0; i < properties.length; i++) {
                String pName = properties[i].getName();
                String pValue = properties[i].getValue().replaceAll("//", "::");
                paramBuf.append("&");
                paramBuf.append(pName).append("=").append(pValue);
            }
        }
        
        return clusterPath + "/" + paramBuf.toString();
    }
    
    /**
     * 
     * @param path
     * @return boolean 是否是新建的path
     */
    private boolean createEnvPath(String path)
    {
        boolean created = false;
        CuratorZkClient client = ZKClientFactory.getZookeeperClient();
        // Makes up to TRY_COUNT attempts. A node that already exists counts as success, with
        // created left false.
        for (int i = 1; i <= TRY_COUNT; i++) {
            try {
                if (!client.isPathExist(path)) {
                    // 创建失败会抛异常
                    client.createEphemeral(path, false);
                    created = true;
                }
                log.error("Register env to zk success, path: " + path);
                break;
            } catch (Exception ex) {
                log.error("Register env to zk failed for " + i + " times!", ex);
                if (i == TRY_COUNT) {
                    log.error("Register env to zk failed, system now exit!");
                    // After the third failure the JVM exits with status 1, so a failed
                    // registration never returns to the caller. This also happens when the call
                    // comes from the reconnect listener.
                    System.exit(1);
                }
            }
        }
        
        return created;
    }
    
    private void createEnvPathWhenReconnect(final String path)
    {
        CuratorZkClient client = ZKClientFactory.getZookeeperClient();
        
        client.addStateListener(new ConnectionStateListener() {

            @Override
            public void stateChanged(CuratorFramework client, ConnectionState newState) {
                // Only RECONNECTED triggers re-creation, because an ephemeral node goes away with
                // its session; createEnvPath skips creation if the node survived.
                if (ConnectionState.RECONNECTED == newState) {
                    // 触发重新向zk注册配置信息功能
                    createEnvPath(path);
                }
            }
        });
    }
    
}
