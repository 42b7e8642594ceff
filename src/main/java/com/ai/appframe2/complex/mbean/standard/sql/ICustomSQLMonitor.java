package com.ai.appframe2.complex.mbean.standard.sql;

/**
 * 自定义sql监控接口  可通过这个接口自定义实现一个sql监控，完成自定义监控需求  
 */
public interface ICustomSQLMonitor {
    /**
     * 每执行一次sql将会执行这个方法。此方法中设计需要较高运算时，请务必实现异步机制，避免影响服务稳定性
     * @param sql 要执行的sql
     * @param statementType sql类型
     * @param useTime sql使用时间 毫秒
     * @param datasourceName 数据源名称
     */
	public void cost(String sql, int statementType, long useTime, String datasourceName);
}
