package com.ai.appframe2.complex.mbean.standard.cc;

import java.util.Map;

/**
 * 添加的管理接口
 */
public interface ClientControlMBeanNew extends ClientControlMBean {
    
    
    /**
     * 重新连接当前组
     */
    public void reconnect(String busiCenter)  throws Exception;
    
    /**
     * 分组连接
     * @param group 组名
     * @param busiCenter 集群范围
     * @throws Exception 
     */
    public void connect(String group,String busiCenter) throws Exception;
    
    /**
     * 列出所有组
     * @param busiCenter 集群范围
     * @throws Exception
     */
    public Map listGroups(String busiCenter) throws Exception;
    
    /***
     * 当前组
     * @param busiCenter 集群范围
     * @throws Exception
     */
    public String getCurrentAppCluster(String busiCenter) throws Exception;
    
    /**
     * 老组
     * @param busiCenter 集群范围
     * @throws Exception
     */
    public String getOldAppCluster(String busiCenter) throws Exception;
}
