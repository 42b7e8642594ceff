/*
 * Management interface for data sources identified by primary name. Each source can be returned as
 * a summary or runtime object or printed as a string, with list-all and fetch-all variants, plus a
 * reload taking seconds and a boolean result query.
 */
package com.ai.appframe2.complex.mbean.standard.datasource;

public interface DataSourceMonitorMBean {
    /**
     * 根据配置内容输出数据源配置信息
     */
    public String printDataSourceConfigString(String primaryName);

    /**
     * 根据配置内容，获取数据源配置信息
     */
    public DataSourceSummary fetchDataSourceConfig(
            String primaryName);

    /**
     * 输出数据源运行时信息
     */
    public String printDataSourceRuntimeString(
            String primaryName);

    public DataSourceRuntime fetchDataSourceRuntime(String primaryName);

    public String[] getAllDataSource();

    /**
     * 获取所有的数据源信息
     */
    public DataSourceSummary[] fetchAllDataSourceConfig();

    public DataSourceRuntime[] fetchAllDataSourceRuntime();
    
    public void reloadDataSource(Integer seconds);

    public boolean fetchReloadResult();
}
