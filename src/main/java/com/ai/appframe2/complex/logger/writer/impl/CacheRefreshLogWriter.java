/*
 * Writes cache refresh records either to a text file opened for appending or to a database table,
 * chosen by the write type that LoggerConfig holds for this logger name. When the configured
 * interval is positive, write only queues the record, and a timer thread drains the queue into one
 * batch each interval. Otherwise each record is written at once on the caller's thread. Failures
 * in either path are logged and not passed back to write's caller.
 */
package com.ai.appframe2.complex.logger.writer.impl;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.complex.datasource.DataSourceFactory;
import com.ai.appframe2.complex.logger.bean.CacheRefreshLog;
import com.ai.appframe2.complex.logger.config.LoggerConfig;
import com.ai.appframe2.complex.logger.writer.ILogWriter;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CacheRefreshLogWriter implements ILogWriter<CacheRefreshLog> {
	private static transient Log logging = LogFactory.getLog(CacheRefreshLogWriter.class);
	private String loggerName;
	private int writeType = -1;
	private int writeInterval=-1;
	private Queue queue=new ConcurrentLinkedQueue();
	
	public CacheRefreshLogWriter(String loggerName){
		this.loggerName=loggerName;
		this.writeType=LoggerConfig.getInstance().getLogWriteType(loggerName);
		this.writeInterval=LoggerConfig.getInstance().getLogWriteInterval(loggerName);
		
		// This reads the same setting as writeInterval, so the timer exists exactly when write
		// queues records. Seconds become milliseconds: 30 gives a first flush after 30000 ms and
		// then one every 30000 ms.
		int flushInterval=LoggerConfig.getInstance().getLogWriteInterval(loggerName);
		if(flushInterval>0){
			new Timer().schedule(new TimerTask(){
				@Override
				public void run() {
					flushLogs(getLogsFromQueue());
				}
			}, flushInterval * 1000, flushInterval * 1000);
		}
	}

	public void write(CacheRefreshLog log) {
		if(this.writeInterval<=0){
			flushLog(log);
		}else{
			this.queue.add(log);
		}
	}
	
	/**
	 * poll drains until the queue is empty, so records added during the drain are also taken. An
	 * empty queue yields the shared empty list, which still reaches flushLogs on each tick.
	 */
	private List getLogsFromQueue(){
		if(queue.isEmpty()){
			return Collections.EMPTY_LIST;
		}
		List logs=new ArrayList();
		while(!queue.isEmpty()){
			logs.add(queue.poll());
		}
		
		return logs;
	}
	private void flushLog(CacheRefreshLog log){
		List logList=new ArrayList();
		logList.add(log);
		flushLogs(logList);
	}
	
	/**
	 * A write type that is neither file nor database drops the records without any message.
	 */
	private void flushLogs(List logs){
		try{
			if(this.writeType==LoggerConfig.WRITE_FILE){
				flushToFile(logs);
			}else if(this.writeType==LoggerConfig.WRITE_DB){
				flushToDB(logs);
			}
		}catch(Exception ex){
			logging.error("Write cache refresh log failed",ex);
		}
	}
	
	public void flushToFile(List<CacheRefreshLog> logs) throws Exception {
		String logPath = LoggerConfig.getInstance().getLogPath(loggerName);
		File file = new File(logPath);
		FileWriter writer=null;
		try{
			 writer = new FileWriter(file, true);
			for(CacheRefreshLog log:logs){
				writer.write(log.getLogAsString() + "\n");
			}
		}finally{
			IOUtils.closeQuietly(writer);
		}
		logging.error("生成缓存刷新日志成功,位于:" + logPath);
	}

	public void flushToDB(List<CacheRefreshLog> logs) throws Exception {
		Connection conn = null;
		PreparedStatement ptmt = null;

		// Only a transaction that this method started is committed or rolled back here; if one is
		// already open, the enclosing session owns it.
		boolean isStart=!ServiceManager.getSession().isStartTransaction();
		try {
			if(isStart){
				ServiceManager.getSession().startTransaction();
			}
			
			conn = ServiceManager
					.getSession()
					.getConnection(
							DataSourceFactory.getDataSource()
									.getPrimaryDataSource());
			ptmt = conn
					.prepareStatement("insert into cfg_cache_refresh_log(id,cache_id,prefix,start_time,"
							+ "success,old_count,new_count,cost,state,remarks)"
							+ " values (CFG_CACHE_REFRESH_LOG$SEQ.nextval,?,?,?,?,?,?,?,?,?)");

			for (CacheRefreshLog log : logs) {
				ptmt.setString(1, log.getCacheId());
				ptmt.setString(2, log.getPrefix());
				ptmt.setTimestamp(3, log.getStartTime());
				// A null or false success flag is stored as N. State is always U, and the id comes
				// from the sequence.
				ptmt.setString(4, Boolean.TRUE.equals(log.getSuccess()) ? "Y"
						: "N");
				ptmt.setLong(5, log.getOldCount());
				ptmt.setLong(6, log.getNewCount());
				ptmt.setLong(7, log.getCost());
				ptmt.setString(8, "U");
				ptmt.setString(9, log.getRemark());
				ptmt.addBatch();
			}
			ptmt.executeBatch();
			if(isStart){
				ServiceManager.getSession().commitTransaction();
			}
			logging.error("生成缓存刷新日志成功");
		} catch (Exception ex) {
			logging.error("生成缓存刷新日志失败",ex);
			if(isStart){
				ServiceManager.getSession().rollbackTransaction();
			}
			// The exception is rethrown after the rollback, so flushLogs logs the same failure a
			// second time.
			throw ex;
		} finally {
			try {
				if (ptmt != null) {
					ptmt.close();
				}
			} catch (Exception ex) {
				throw ex;
			} finally {
				if (conn != null) {
					conn.close();
				}
			}
		}
	}
	
	

}
