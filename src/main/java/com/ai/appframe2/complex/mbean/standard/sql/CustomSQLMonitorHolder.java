/*
 * Lazily builds one shared holder that reads the CUSTOM_SQL_MONITOR config item, loads the class
 * it names and keeps an instance if that class implements ICustomSQLMonitor. Each cost call is
 * forwarded to that instance, or dropped when none was set up. Any setup failure is logged and
 * leaves the monitor null instead of throwing.
 */
package com.ai.appframe2.complex.mbean.standard.sql;

import com.ai.appframe2.common.AIConfigManager;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 自定义sql监控类持有者
 */
public class CustomSQLMonitorHolder {
	
	private final static transient Log LOGGER = LogFactory.getLog(CustomSQLMonitorHolder.class);
	
	/**
	 * Volatile so that threads skipping the lock still see a fully built holder.
	 */
	private static volatile CustomSQLMonitorHolder INSTANCE = null;
	private static final Object LOCKER = new Object();
	
	private ICustomSQLMonitor customMonitor = null;
	
	private CustomSQLMonitorHolder(){
		
	}
	
	public static CustomSQLMonitorHolder getInstance(){
		if(INSTANCE == null){
			synchronized (LOCKER) {
				if(INSTANCE == null){
					// Init runs on a local before publishing, so no thread sees INSTANCE before
					// its monitor is loaded.
					CustomSQLMonitorHolder tmp = new CustomSQLMonitorHolder();
					tmp.init();
					INSTANCE = tmp;
				}
			}
		}
		return INSTANCE;
	}
	
	public void cost(String sql, int statementType, long useTime, String datasourceName){
		if(this.customMonitor != null){
			this.customMonitor.cost(sql, statementType, useTime, datasourceName);
		}
	}
	
	public boolean isCustomEnable(){
		return this.customMonitor != null;
	}

	private void init() {
		String customSqlMonitor = "";
		try{
			customSqlMonitor = AIConfigManager.getConfigItem("CUSTOM_SQL_MONITOR");
		}catch(Exception e){
			LOGGER.debug("加载配置项CUSTOM_SQL_MONITOR失败");
			return;
		}
		// A missing or blank value disables custom monitoring.
		if(StringUtils.isBlank(customSqlMonitor)){
			LOGGER.debug("没有CUSTOM_SQL_MONITOR配置自定义sql监控");
			return;
		}else{
			if(LOGGER.isDebugEnabled()){
				LOGGER.debug("CUSTOM_SQL_MONITOR自定义sql监控配置为:" + customSqlMonitor);
			}
		}
		
		Class customSqlMonitorClass = null;
		try {
			customSqlMonitorClass = Class.forName(customSqlMonitor);
		} catch (ClassNotFoundException e) {
			LOGGER.error("加载类" + customSqlMonitor + "失败");
			return;
		}
		
		if(!ICustomSQLMonitor.class.isAssignableFrom(customSqlMonitorClass)){
			LOGGER.error("类" + customSqlMonitor + "没有实现接口ICustomSQLMonitor");
			return;
		}
		
		try {
			// Needs an accessible no-argument constructor; any failure here leaves customMonitor
			// null.
			this.customMonitor = (ICustomSQLMonitor) customSqlMonitorClass.newInstance();
		} catch (Exception e) {
			LOGGER.error("类" + customSqlMonitor + "实例化失败");
			return;
		}
	}
}
