/*
 * Collects a per-thread tree of trace records and writes its XML to a file, the database or an
 * in-memory set that is later flushed to the database. enableTrace turns on a thread-local switch
 * and starts a stack whose root is a SimpleAppTrace. pushTraceLevel and popTraceLevel nest levels,
 * and addTraceInfo attaches children to the top level. write pops the tree's XML and throttles
 * output with a counter shared by all threads. A static block reads the settings once. A second
 * per-thread stack of SRVConstruction records passes the previous and current service call to a
 * configured IDiySrvControl.
 */
package com.ai.appframe2.complex.trace.simpletrace;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.complex.datasource.DataSourceFactory;
import com.ai.appframe2.complex.service.control.IDiySrvControl;
import com.ai.appframe2.complex.service.control.SRVConstruction;
import com.ai.appframe2.complex.trace.ITrace;
import com.ai.appframe2.complex.trace.impl.WebTrace;
import com.ai.appframe2.complex.util.UUID;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.asiainfo.appframe.ext.flyingserver.org.apache.commons.lang.StringUtils;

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

public class SimpleTraceFactory {
    private static transient Log log = LogFactory.getLog(SimpleTraceFactory.class);
    /**
     * Per-thread Boolean that is TRUE only between enableTrace and disableTrace on the same
     * thread.
     */
    private final static ThreadLocal TRACE_SWIFT = new ThreadLocal();
    /**
     * Per-thread Stack of ITrace whose bottom is the SimpleAppTrace root and whose top is the
     * level addTraceInfo attaches to.
     */
    private final static ThreadLocal TRACE_STACK = new ThreadLocal();
    private static String TRACE_PATH = "trace";
    /**
     * 1 writes to a file, 2 to the database and 3 to traceMap; write ignores any other value.
     */
    private static int TRACE_WRITE_TYPE = 1;
    /**
     * Used as a set of trace XML strings (values are empty) to skip duplicates in writeToDB and
     * writeToMemory; access is guarded by locking the map itself.
     */
    private static Map traceMap=new HashMap();
    /**
     * Size at which writeToMemory flushes traceMap, and with TRACE_FREQUENCY the cap on how often
     * write outputs.
     */
    private static int TRACE_MAP_MAX_SIZE=100;
    private static int TRACE_FREQUENCY=10;

    private static Boolean FETCH_TRACE_ENABLE = Boolean.FALSE;
    private static Boolean DIY_CONTROL_ENABLE = Boolean.FALSE;
    private static IDiySrvControl DIY_SRV_CONTROL_OBJ = null;
    static {
        // One try covers all four items, so a failing parse keeps the defaults of the items after
        // it: if TRACE_WRITE_TYPE throws, TRACE_MAP_MAX_SIZE and TRACE_FREQUENCY stay 100 and 10,
        // but TRACE_PATH is already replaced.
        try {
            String S_FETCH_TRACE_ENABLE = AIConfigManager.getConfigItem("FETCH_TRACE_ENABLE");
            // Missing or empty leaves FALSE; parseBoolean gives true only for "true" in any case.
            if (S_FETCH_TRACE_ENABLE != null && !"".equalsIgnoreCase(S_FETCH_TRACE_ENABLE)) {
                FETCH_TRACE_ENABLE = Boolean.parseBoolean(S_FETCH_TRACE_ENABLE);
            }
            TRACE_PATH = AIConfigManager.getConfigItem("TRACE_PATH");
            TRACE_WRITE_TYPE = Integer.parseInt(AIConfigManager.getConfigItem("TRACE_WRITE_TYPE"));
            TRACE_MAP_MAX_SIZE=Integer.parseInt(AIConfigManager.getConfigItem("TRACE_MAP_MAX_SIZE"));
            TRACE_FREQUENCY=Integer.parseInt(AIConfigManager.getConfigItem("TRACE_FREQUENCY"));
        }
        catch (Throwable e) {
            log.error("No TRACE_PATH or TRACE_WRITE_TYPE!");
        }


        // Separate try, so a failure reading the trace settings does not stop the DIY settings
        // from loading.
        try {
            String S_DIY_CONTROL_ENABLE = AIConfigManager.getConfigItem("DIY_CONTROL_ENABLE");
            if (StringUtils.isNotBlank(S_DIY_CONTROL_ENABLE)) {
                DIY_CONTROL_ENABLE = Boolean.parseBoolean(S_DIY_CONTROL_ENABLE);
            }
            String S_DIY_SRV_CONTROL_IMPL = AIConfigManager.getConfigItem("DIY_SRV_CONTROL_IMPL");
            if (StringUtils.isNotBlank(S_DIY_SRV_CONTROL_IMPL)) {
                // The class needs a no-argument constructor. A class that does not implement
                // IDiySrvControl throws ClassCastException, which is caught below and leaves the
                // object null.
                DIY_SRV_CONTROL_OBJ = (IDiySrvControl) Class.forName(S_DIY_SRV_CONTROL_IMPL).newInstance();

            }
        }
        catch (Throwable e) {
            log.error("No DIY_CONTROL_ENABLE or DIY_SRV_CONTROL_IMPL configuration!");
        }
    }

    /**
     * Global setting, the same on every thread, unlike isEnableSrvTrace.
     */
    public static boolean isNeedTrace() {
        return FETCH_TRACE_ENABLE;
    }

    public static boolean isEnableSrvTrace() {
        boolean rtn = false;

        Boolean swift = (Boolean) TRACE_SWIFT.get();
        if (swift != null && swift.equals(Boolean.TRUE)) {
            rtn = true;
        }
        return rtn;
    }

    /**
     * Replaces any stack already on this thread, so the new root is what getTraceTreeInfo returns
     * once every pushed level is popped.
     */
    public static void enableTrace() {
        TRACE_SWIFT.set(Boolean.TRUE);
        Stack stack = new Stack();
        stack.push(new SimpleAppTrace());
        TRACE_STACK.set(stack);
    }

    public static void disableTrace() {
        if (isEnableSrvTrace()) {// a trace ends, or a new one starts over it: the DIY levels go too
            SRV_LEVEL_STACK.set(null);
        }
        // Clearing the thread-locals keeps an old trace from surviving into the next use of the
        // same thread.
        TRACE_SWIFT.set(null);
        Stack stack = (Stack) TRACE_STACK.get();
        if (stack != null) {
            stack.clear();
            stack = null;
        }
        TRACE_STACK.set(null);
    }

    /**
     * Needs enableTrace on this thread first. Without it the stack is null and this throws
     * NullPointerException, and after getTraceTreeInfo has emptied the stack, peek throws
     * EmptyStackException.
     */
    public static void addTraceInfo(ITrace objITrace) {
        ITrace level = getCurrentTraceLevel();
        level.addChild(objITrace);
    }

    /**
     * Each push must be popped before write, or getTraceTreeInfo returns that inner level instead
     * of the root.
     */
    public static void pushTraceLevel(ITrace objITrace) {
        Stack stack = (Stack) TRACE_STACK.get();
        stack.push(objITrace);
    }

    public static void popTraceLevel() {
        Stack stack = (Stack) TRACE_STACK.get();
        stack.pop();
    }

    private static ITrace getCurrentTraceLevel() {
        Stack stack = (Stack) TRACE_STACK.get();
        return (ITrace) stack.peek();
    }

    /**
     * As written, always restarts this thread's trace with a fresh root and returns true.
     * objWebTrace stays null, so no child is added.
     */
    public static boolean decideSrvTrace(UserInfoInterface objUserInfoInterface, String className, String methodName) {
        boolean isNeedEnableTrace = true;
        WebTrace objWebTrace = null;


        if (isNeedEnableTrace) {
            // Disabling first drops the DIY levels and the old stack before the new root is
            // created.
            disableTrace();
            enableTrace();
            if (objWebTrace != null) {
                addTraceInfo(objWebTrace);
            }
        }
        return isNeedEnableTrace;
    }

    /**
     * Each call writes a new GBK file AI_<id>.trc. mkdir creates only the last directory, so a
     * missing parent makes the write throw, and the text goes to the console instead.
     */
    public static void writeToFile(String traceInfo) {
        File f = null;
        try {
            if (traceInfo != null) {
                File filebox = new File(TRACE_PATH);
                if (!filebox.exists())
                	filebox.mkdir();
                f = new File(TRACE_PATH + "/AI_" + UUID.getID() + ".trc");
                FileUtils.writeStringToFile(f, traceInfo, "GBK");
                log.error("生成trace文件成功,位于:" + f.getAbsolutePath());
            }
        }
        catch (Throwable ex) {
            log.error("写trace文件失败,直接输出到console", ex);
            if (traceInfo != null) {
                System.out.println(traceInfo);
            }
        }
    }

    /**
     * Shared by all threads under LOCKER. It stops rising at TRACE_MAP_MAX_SIZE*TRACE_FREQUENCY,
     * so after that nothing more is written.
     */
    private static int COUNTER = 0;
    private static Object LOCKER = new Object();
    public static void write() {
        // Pops this thread's trace even when the call is not written, so each tree is offered for
        // output only once.
        String traceInfo = SimpleTraceFactory.getTraceTreeInfo();
        boolean needWrite=false;
        // only every TRACE_FREQUENCY-th call is written, up to TRACE_MAP_MAX_SIZE writes
        synchronized (LOCKER){
            // With 100 and 10, calls that see COUNTER 0, 10, …, 990 write, which is 100 writes.
            // COUNTER then stays at 1000. A TRACE_FREQUENCY of 0 makes the modulo throw
            // ArithmeticException.
            if(COUNTER%TRACE_FREQUENCY==0 && COUNTER<TRACE_MAP_MAX_SIZE*TRACE_FREQUENCY){
                needWrite=true;
            }
            if(COUNTER<TRACE_MAP_MAX_SIZE*TRACE_FREQUENCY){
                COUNTER++;
            }
        }
        // Output is chosen after the lock is released, so file and database work does not hold
        // LOCKER.
        if(needWrite) {
	        if(TRACE_WRITE_TYPE==1 ){
	            SimpleTraceFactory.writeToFile(traceInfo);
	        }else if( TRACE_WRITE_TYPE==2){
	        	writeToDB(traceInfo);
	        }else if( TRACE_WRITE_TYPE==3){
	        	writeToMemory(traceInfo);
	        }
        }
    }
    /**
     * The string is recorded in traceMap before the insert, so a trace whose insert failed is
     * still skipped on later calls, and this method never clears the map.
     */
    public static void writeToDB(String traceInfo) {
        if (traceInfo != null){
            synchronized(traceMap){
                if(traceMap.containsKey(traceInfo)){
                    return;
                }
                traceMap.put(traceInfo,"");
            }
            try {
                if (traceInfo != null) {
                    Connection conn = null;
                    PreparedStatement ptmt = null;
                    try {
                        // a transaction of its own: the caller's session transaction is not committed
                        conn = DataSourceFactory.getDataSource().getConnectionFromDataSource(DataSourceFactory.getDataSource().getPrimaryDataSource());
                        // Auto-commit is off so the commit and the rollback below decide the
                        // outcome.
                        conn.setAutoCommit(false);
                        // Under 2000 characters goes into one column. From 2000 to 3999 the text
                        // is split in half over trace_content and remark: for length 3001, str1 is
                        // the first 1500 characters and str2 the remaining 1501. Length 4000 or
                        // more throws, and the outer catch logs it and prints the text.
                        if(traceInfo.length()<2000){
                            ptmt = conn.prepareStatement("insert into cfg_trace(trace_id,trace_content,create_date) values (CFG_TRACE$SEQ.nextval,?,sysdate)");
                            ptmt.setString(1,traceInfo);
                            ptmt.execute();
                            conn.commit();
                        }else if(traceInfo.length()<4000){
                            ptmt = conn.prepareStatement("insert into cfg_trace(trace_id,trace_content,create_date,remark) values (CFG_TRACE$SEQ.nextval,?,sysdate,?)");
                            String str1=traceInfo.substring(0,traceInfo.length()/2);
                            String str2=traceInfo.substring(str1.length());
                            ptmt.setString(1,str1);
                            ptmt.setString(2,str2);
                            ptmt.execute();
                            conn.commit();
                        }else{
                            throw new Exception("trace信息过长,无法入库:" + traceInfo.length());
                        }
                    }catch(Throwable ex){
                        log.error("保存trace信息失败。");
                        if (conn != null) {
                            conn.rollback();
                        }
                        throw ex;
                    }
                    finally {
                        // The nested finally closes the connection even if closing the statement
                        // throws.
                        try{if (ptmt != null) {
                                ptmt.close();
                            }
                        }catch(Exception e1){
                            throw e1;
                        }finally{
                            if (conn != null) {
                                conn.close();
                            }
                        }
                    }

                    log.error("生成trace文件成功,位于DB" );
                }

            }
            catch (Throwable ex) {
                log.error("写trace文件失败,直接输出到console", ex);
                if (traceInfo != null) {
                    System.out.println(traceInfo);
                }
            }
        }
    }
    public static void writeToMemory(String traceInfo) {
        // Locks are taken in the order traceMap, then LOCKER; keep that order when changing this
        // code.
        synchronized(traceMap){
	        if (traceInfo != null) {
	            if(traceMap.containsKey(traceInfo)){
	                synchronized (LOCKER){
	                    // Example with FREQUENCY 10: write saw 20, chose to write and set COUNTER
	                    // to 21. A duplicate drops it to 11, so the call that next sees 20 writes.
	                    COUNTER-=TRACE_FREQUENCY;// a duplicate is no write: a later call takes its turn
	                }
	                return;
	            }
	            traceMap.put(traceInfo,"");
	            // The flush runs while traceMap is locked, so other threads wait for the database.
	            // The map is cleared even if the flush failed, because memoryToDB catches its own
	            // errors.
	            if(traceMap.size()>=TRACE_MAP_MAX_SIZE){
	                memoryToDB();
		            traceMap.clear();
	                // Each flush takes the next number from SimpleTraceUtil, so the log counts
	                // flushes.
	                log.error("注意清理trace缓存次数:" + SimpleTraceUtil.getTraceId());
	            }
	        }
        }
    }
    /**
     * Reads traceMap without locking it, relying on writeToMemory holding that lock. Inserts only
     * the strings not already in cfg_trace, in one batch and one commit.
     */
    public static void memoryToDB(){
        try {
            log.error("trace信息正在入库，请稍后......");
            File f = new File("AI_" + UUID.getID() + ".trc");
            Connection conn = null;
            PreparedStatement ptmt = null;
            ResultSet rs=null;
            try {
                Iterator it=traceMap.keySet().iterator(); 
                // a transaction of its own: the caller's session transaction is not committed
                conn = DataSourceFactory.getDataSource().getConnectionFromDataSource(DataSourceFactory.getDataSource().getPrimaryDataSource());
                conn.setAutoCommit(false);
                StringBuffer sb=new StringBuffer("(");
                String[] traces=new String[traceMap.size()];
                int i=0;
                String sql;
                while(it.hasNext()){
                    String traceInfo=(String)it.next();
                    sb.append("?,");
                    traces[i++]=traceInfo;
                }
                // The literal keeps the IN list non-empty: three entries give "(?,?,?,'<xml>')".
                sb.append("'<xml>')");
                ptmt = conn.prepareStatement("select distinct(trace_content) from cfg_trace where trace_content in " + sb.toString());
                for(int m=0;m<traces.length;m++){
                    ptmt.setString(m+1,traces[m]);
                }
                rs=ptmt.executeQuery();
                Map exsitTraces=new HashMap();
                while(rs.next()){
                    exsitTraces.put(rs.getString(1),"");
                }
                List newTraces=new ArrayList();
                // Strings already in the table are left out, so entries flushed earlier are not
                // inserted again.
                for(int m=0;m<traces.length;m++){
                    if(!exsitTraces.containsKey(traces[m])){
                        newTraces.add(traces[m]);
                    }
                }
                rs.close();
                ptmt.close();
                sql="insert into cfg_trace(trace_id,trace_content,create_date) values (CFG_TRACE$SEQ.nextval,?,sysdate)";
                ptmt=conn.prepareStatement(sql);
                for(int m=0;m<newTraces.size();m++){
                    String traceInfo=(String)newTraces.get(m);
                    ptmt.setString(1,traceInfo);
                    ptmt.addBatch();
                }
                ptmt.executeBatch(); 
                conn.commit();
            }catch(Throwable ex){
                log.error("保存trace信息失败。");
                if (conn != null) {
                    conn.rollback();
                }
                throw ex;
            }
            finally {
                try{if (ptmt != null) {
                        ptmt.close();
                    }
                }catch(Exception e1){
                    throw e1;
                }finally{
                    if (conn != null) {
                        conn.close();
                    }
                }
            }
            log.error("trace信息入库完毕，谢谢使用!" );
        }
        catch (Throwable ex) {
            log.error("写trace文件失败,直接输出到console", ex);
        }

    }

    /**
     * Pops the top of the stack, which is the root only if every pushed level was popped. It
     * returns null when no trace is enabled, and a second call on the now empty stack throws
     * EmptyStackException.
     */
    public static String getTraceTreeInfo() {
        Stack stack = (Stack) TRACE_STACK.get();
        if (stack != null) {
            ITrace objITrace = (ITrace) stack.pop();
            return objITrace.toXml();
        }
        else {
            return null;
        }
    }

    public static boolean needDiyControl() {
        return DIY_CONTROL_ENABLE;
    }

    /**
     * The previous level is read before the current one is pushed, so the handler gets the
     * enclosing call (null for the first) and this call. Nothing here pops a level; disableTrace
     * drops the whole stack when this thread's trace is enabled. DIY_SRV_CONTROL_OBJ must be set,
     * or the last line throws NullPointerException.
     */
    public static void diyControl(Object serviceObject, String methodName, Object[] objectArray) {
        SRVConstruction preambleSV = getCurrentSRVLevel();
        SRVConstruction currentSV = new SRVConstruction();
        currentSV.setImplName(serviceObject.getClass().getName());
        currentSV.setMethodName(methodName);
        currentSV.setObjectArray(objectArray);
        addSRVLevel(currentSV);
        DIY_SRV_CONTROL_OBJ.diyControl(preambleSV, currentSV);
    }

    /**
     * Per-thread Stack of SRVConstruction, created by addSRVLevel on the first level.
     */
    private final static ThreadLocal SRV_LEVEL_STACK = new ThreadLocal();

    public static SRVConstruction getCurrentSRVLevel() {
        Stack stack = (Stack) SRV_LEVEL_STACK.get();
        if (stack == null) {
            return null;
        }
        return (SRVConstruction) stack.peek();
    }

    public static void addSRVLevel(SRVConstruction srv) {
        SRVConstruction c_srv = getCurrentSRVLevel();
        if (c_srv == null) {
            Stack stack = new Stack();
            stack.push(srv);
            SRV_LEVEL_STACK.set(stack);
        }
        else {
            Stack stack = (Stack) SRV_LEVEL_STACK.get();
            stack.push(srv);
        }
    }

    public static void main(String[] args) {

    }

}
