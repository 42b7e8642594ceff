/*
 * Builds a per-thread tree of ITrace records and writes it out as XML to a file, to a database
 * table, or to a shared in-memory set that is flushed to the database in batches. enableTrace,
 * called directly or through decideSrvTrace, gives the current thread a stack whose bottom is a
 * SimpleAppTrace root. addTraceInfo attaches records to the level on top, and pushTraceLevel and
 * popTraceLevel open and close nested levels. getTraceTreeInfo pops the top level and renders it,
 * and write picks file or memory output from TRACE_WRITE_TYPE. Only enableTrace creates the stack,
 * so the stack methods need it called first on the same thread.
 */
package com.ai.appframe2.complex.brief.trace;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.complex.datasource.DataSourceFactory;
import com.ai.appframe2.complex.trace.ITrace;
import com.ai.appframe2.complex.trace.impl.WebTrace;
import com.ai.appframe2.complex.trace.simpletrace.SimpleAppTrace;
import com.ai.appframe2.complex.trace.simpletrace.SimpleTraceUtil;
import com.ai.appframe2.complex.util.UUID;
import com.ai.appframe2.privilege.UserInfoInterface;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Description:TraceFactory</p>
 */
public class SimpleTraceFactory {
	private transient static Log log = LogFactory.getLog(SimpleTraceFactory.class);

	/**
	 * Per-thread switch read by isEnableSrvTrace. It holds TRUE after enableTrace and null after
	 * disableTrace.
	 */
	private static final ThreadLocal TRACE_SWIFT = new ThreadLocal();

	/**
	 * Per-thread Stack of ITrace levels. The top entry is where addTraceInfo attaches new records.
	 */
	private static final ThreadLocal TRACE_STACK = new ThreadLocal();

	private static String TRACE_PATH = "trace";

	/**
	 * In write, 1 selects writeToFile and 2 selects writeToMemory. Any other value writes nothing.
	 */
	private static int TRACE_WRITE_TYPE = 1;

	//trace缓存
	private static Map traceMap = new HashMap();

	//trace缓存最大数量，当达到该数量时，trace入库
	private static int S_TRACE_MAP_MAX_SIZE = 100;

	static {
		// The items are read in order under one catch. If TRACE_WRITE_TYPE fails to parse,
		// TRACE_PATH is already set but the map size keeps its default of 100.
		try {
			TRACE_PATH = AIConfigManager.getConfigItem("TRACE_PATH");
			TRACE_WRITE_TYPE = Integer.parseInt(AIConfigManager.getConfigItem("TRACE_WRITE_TYPE"));
			S_TRACE_MAP_MAX_SIZE = Integer.parseInt(AIConfigManager.getConfigItem("TRACE_MAP_MAX_SIZE"));
		} catch (Throwable e) {
			log.error("No TRACE_PATH or TRACE_WRITE_TYPE!");
		}
	}

	/**
	 * 是否需要记录TRACE信息
	 * @return
	 */
	public static boolean isNeedTrace() {
		return true;
	}

	/**
	 * 是否记录TRACE信息
	 * @return
	 */
	public static boolean isEnableSrvTrace() {
		boolean rtn = false;
		Boolean swift = (Boolean) TRACE_SWIFT.get();
		if (swift != null && swift.equals(Boolean.TRUE)) {
			rtn = true;
		}
		return rtn;
	}

	public static void enableTrace() {
		TRACE_SWIFT.set(Boolean.TRUE);
		Stack stack = new Stack();
		stack.push(new SimpleAppTrace());
		TRACE_STACK.set(stack);
	}

	public static void disableTrace() {
		TRACE_SWIFT.set(null);
		Stack stack = (Stack) TRACE_STACK.get();
		if (stack != null) {
			stack.clear();
			stack = null;
		}
		TRACE_STACK.set(null);
	}

	/**
	 * 记录TRACE信息
	 */
	public static void addTraceInfo(ITrace objITrace) {
		ITrace level = getCurrentTraceLevel();
		level.addChild(objITrace);
	}

	/**
	 * 向堆栈中添加新的TRACE层次
	 */
	public static void pushTraceLevel(ITrace objITrace) {
		Stack stack = (Stack) TRACE_STACK.get();
		stack.push(objITrace);
	}

	/**
	 * 从堆栈中弹出当前的TRACE层次
	 */
	public static void popTraceLevel() {
		Stack stack = (Stack) TRACE_STACK.get();
		stack.pop();
	}

	/**
	 * 准备开始服务时，决定TRACE是否打开。
	 * @param objUserInfoInterface
	 * @param className
	 * @param methodName
	 * @return boolean
	 */
	public static boolean decideSrvTrace(UserInfoInterface objUserInfoInterface, String className, String methodName) {
		boolean isNeedEnableTrace = true;
		WebTrace objWebTrace = null;

		if (isNeedEnableTrace) {
			// Disabling first drops any stack left on this thread by an earlier service call, so
			// the new trace starts from a fresh root.
			disableTrace();
			enableTrace();
			if (objWebTrace != null) {
				addTraceInfo(objWebTrace);
			}
		}
		return isNeedEnableTrace;
	}

	/**
	 * 取得当前的记录
	 * @return
	 */
	private static ITrace getCurrentTraceLevel() {
		Stack stack = (Stack) TRACE_STACK.get();
		// peek leaves the level in place, so records keep going to it until popTraceLevel removes
		// it.
		return (ITrace) stack.peek();
	}

	/**
	 * 写TRACE到日志文件中
	 */
	public static void writeToFile() {
		String traceInfo = null;
		try {
			traceInfo = getTraceTreeInfo();
			if (traceInfo != null) {
				// mkdir creates only the last directory level. Each trace goes to its own
				// TRACE_PATH/AI_<id>.trc file, encoded in GBK.
				File filebox = new File(TRACE_PATH);
				if (!filebox.exists()) {
					filebox.mkdir();
				}
				File f = new File(TRACE_PATH + "/AI_" + UUID.getID() + ".trc");
				FileUtils.writeStringToFile(f, traceInfo, "GBK");
				log.error("生成trace文件成功,位于:" + f.getAbsolutePath());
			}
		} catch (Throwable ex) {
			// Any failure, including one from getTraceTreeInfo, falls back to printing the XML to
			// the console if it was already produced.
			log.error("写trace文件失败,直接输出到console", ex);
			if (traceInfo != null) {
				System.out.println(traceInfo);
			}
		}

	}

	/**
	 * 写TRACE到日志
	 */
	public static void write() {
		if (TRACE_WRITE_TYPE == 1) {
			writeToFile();
		} else if (TRACE_WRITE_TYPE == 2) {
			writeToMemory();
		}
	}

	/**
	 * 写入db
	 */
	public static void writeToDB() {
		String traceInfo = null;
		try {
			traceInfo = getTraceTreeInfo();
			if (traceInfo != null) {
				new File("AI_" + UUID.getID() + ".trc");
				Connection conn = null;
				PreparedStatement ptmt = null;
				try {
					//开启自己的事物，不提交调用者会话中的事物
					conn = DataSourceFactory.getDataSource().getConnectionFromDataSource(DataSourceFactory.getDataSource().getPrimaryDataSource());
					// Autocommit is off on this separate connection, so the insert is committed on
					// its own. On failure it is rolled back and rethrown to the outer catch, which
					// logs it and prints the XML.
					conn.setAutoCommit(false);
					ptmt = conn.prepareStatement("insert into cfg_trace(trace_id,trace_content,create_date) values (CFG_TRACE$SEQ.nextval,?,sysdate)");
					ptmt.setString(1, traceInfo);
					ptmt.execute();
					conn.commit();//提交事物
				} catch (Throwable ex) {
					log.error("保存trace信息失败。");
					if (conn != null) {
						conn.rollback();
					}
					throw ex;
				} finally {
					try {
						if (ptmt != null) {
							ptmt.close();
						}
					} catch (Exception e1) {
						throw e1;
					} finally {
						if (conn != null) {
							conn.close();
						}
					}
				}

				log.error("生成trace文件成功,位于DB");

			}
		} catch (Throwable ex) {
			log.error("写trace文件失败,直接输出到console", ex);
			if (traceInfo != null) {
				System.out.println(traceInfo);
			}
		}

	}

	/**
	 * 写入Memory
	 */
	public static void writeToMemory() {
		synchronized (traceMap) {
			String traceInfo = getTraceTreeInfo();
			if (traceInfo != null) {
				// Identical XML strings are kept once as map keys, so a repeated trace is skipped
				// and does not count toward the flush threshold.
				if (traceMap.containsKey(traceInfo)) {
					return;
				}
				traceMap.put(traceInfo, "");

				// With the default of 100, the hundredth distinct trace triggers memoryToDB and
				// then the map is emptied. This happens even if the database write failed, because
				// memoryToDB logs its own errors instead of throwing.
				if (traceMap.size() >= S_TRACE_MAP_MAX_SIZE) {
					memoryToDB();
					traceMap.clear();
					log.error("注意清理trace缓存次数:" + SimpleTraceUtil.getTraceId());
				}
			}
		}
	}

	public static void memoryToDB() {
		try {
			log.error("trace信息正在入库，请稍后......");
			new File("AI_" + UUID.getID() + ".trc");
			Connection conn = null;
			PreparedStatement ptmt = null;
			ResultSet rs = null;
			try {
				Iterator it = traceMap.keySet().iterator();
				//开启自己的事物，不提交调用者会话中的事物
				conn = DataSourceFactory.getDataSource().getConnectionFromDataSource(DataSourceFactory.getDataSource().getPrimaryDataSource());
				conn.setAutoCommit(false);

				// Builds one placeholder per cached trace plus a literal. For example, three
				// traces give "(?,?,?,'<xml>')", so the IN list is never empty even when the map
				// is.
				StringBuffer sb = new StringBuffer("(");
				String[] traces = new String[traceMap.size()];
				int i = 0;
				while (it.hasNext()) {
					String traceInfo = (String) it.next();
					sb.append("?,");
					traces[i++] = traceInfo;
				}
				sb.append("'<xml>')");
				ptmt = conn.prepareStatement("select distinct(trace_content) from cfg_trace where trace_content in " + sb.toString());
				for (int m = 0; m < i; m++) {
					ptmt.setString(m + 1, traces[m]);
				}
				rs = ptmt.executeQuery();
				//存在的trace
				Map exsitTraces = new HashMap();
				while (rs.next()) {
					exsitTraces.put(rs.getString(1), "");
				}

				//不存在的trace
				List newTraces = new ArrayList();
				// Only traces not already found in cfg_trace are kept, so content stored by
				// earlier flushes is not inserted again.
				for (int m = 0; m < traces.length; m++) {
					if (!exsitTraces.containsKey(traces[m])) {
						newTraces.add(traces[m]);
					}
				}

				rs.close();
				ptmt.close();
				String sql = "insert into cfg_trace(trace_id,trace_content,create_date) values (CFG_TRACE$SEQ.nextval,?,sysdate)";
				ptmt = conn.prepareStatement(sql);
				for (int m = 0; m < newTraces.size(); m++) {
					String traceInfo = (String) newTraces.get(m);
					ptmt.setString(1, traceInfo);
					ptmt.addBatch();
				}
				// All new traces go in as one batch under a single commit. If nothing is new, the
				// batch is empty.
				ptmt.executeBatch();
				conn.commit();//提交事物
			} catch (Throwable ex) {
				log.error("保存trace信息失败。");
				if (conn != null) {
					conn.rollback();
				}
				throw ex;
			} finally {
				try {
					if (ptmt != null) {
						ptmt.close();
					}
				} catch (Exception e1) {
					throw e1;
				} finally {
					if (conn != null) {
						conn.close();
					}
				}
			}

			log.error("trace信息入库完毕，谢谢使用!");
		} catch (Throwable ex) {
			log.error("写trace文件失败,直接输出到console", ex);
		}
	}

	/**
	 * get TraceTree info
	 * @return
	 */
	public static String getTraceTreeInfo() {
		Stack stack = (Stack) TRACE_STACK.get();
		if (stack != null) {
			// Pops rather than peeks. With balanced push and pop calls, this is the SimpleAppTrace
			// root from enableTrace, whose toXml renders the whole tree. Afterwards the stack no
			// longer holds it.
			ITrace objITrace = (ITrace) stack.pop();
			return objITrace.toXml();
		}
		return null;
	}

	public static void main(String[] args) {
	}
}
