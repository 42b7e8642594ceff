/*
 * Runs the configured flow-control instance around service method calls: frontDoorControl before a
 * call, backDoorControl after it, and nothing beyond the exclusion check when the call throws.
 * init must run first to fill the static KEYS list; each interceptor call then skips control for
 * targets whose class name contains a key. The control instance and the interface name come from
 * MethodExeListener. A refused check raises an exception only when the returned message asks for
 * one; otherwise the refusal is just logged.
 */
package com.ai.appframe2.complex.brief.interceptors;

import com.ai.appframe2.complex.brief.po.SrvControlMessage;
import com.ai.appframe2.complex.brief.util.MethodExeListener;
import com.ai.appframe2.complex.service.proxy.interfaces.CustomAroundMethodInterceptor;
import com.ai.appframe2.complex.util.StringLengthDescComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * 实现服务控制拦截
 * 
 */
public class SrvControlInterceptorImpl implements ISrvControlInterface, CustomAroundMethodInterceptor {

	private static transient Log log = LogFactory.getLog(SrvControlInterceptorImpl.class);

	private static final int S_SRV_CONTROL_TYPE_FRONT=1;
	private static final int S_SRV_CONTROL_TYPE_BACK=2;
	
	//不用监听的类名
	private static String[] KEYS=null;

	public SrvControlInterceptorImpl() {
	}
	
	/**
	 * The map's keys are the class-name fragments to exclude, and its values are ignored. KEYS is
	 * static, so the first call fills it for all instances, and later calls return at once
	 * whatever map they pass.
	 */
	public void init(HashMap map) throws Exception {
	    if(KEYS!=null){
	        return;
	    }
	    List list=new ArrayList();
	    Set k=map.keySet();
	    Iterator it=k.iterator();
	    while(it.hasNext()){
	        list.add(it.next());
	    }
	    // Every key must be a String, or toArray into a String[] throws ArrayStoreException.
	    KEYS=(String[])list.toArray(new String[0]);
	    Arrays.sort(KEYS,new StringLengthDescComparator());
	}
	
	
	

	/**
	 * These three-argument variants always throw; only the overloads that also take paraTypes do
	 * any work.
	 */
	public void beforeInterceptor(Object obj, String methodName, Object[] args) throws Exception {
		throw new RuntimeException("方法不可用");
	}

	public void afterInterceptor(Object obj, String methodName, Object[] args) throws Exception {
		throw new RuntimeException("方法不可用");
	}

	public void exceptionInterceptor(Object obj, String methodName, Object[] args) throws Exception {
		throw new RuntimeException("方法不可用");
	}
	/**
	 * 前门检查：调用流量控制实例的frontDoorControl，检查不通过且要求抛出异常时抛出异常
	 */

	public void beforeInterceptor(Object obj, String methodName,java.lang.Class[] paraTypes ,Object[] arg) throws Exception {
				 
		 // Excluded classes skip control entirely, as do calls made while no control instance is
		 // configured.
		 if(controlEncludeSRV(obj)){
		     return;
		 }
		 if(MethodExeListener.getControlInstance()==null) {
			 return;
		 }
		 SrvControlMessage scm = null;
		 try{
			// The interface name of the target's class is passed, not the class name, and
			// expand_info is always null here.
			scm = MethodExeListener.getControlInstance().frontDoorControl(MethodExeListener.getInterfaceFromImpl(obj.getClass()),methodName,paraTypes,arg,null);
	 	 }catch(Exception ex){
	 	 	log.error("调用流量控制出错！", ex);
	 	 	if(scm!=null && scm.getThrowException()){
	 	 		throw new  RuntimeException(scm.getReturnMessage(),ex);
	 	 	}
	 	 }
		// A null message or successed false counts as a refusal. With throwException true, the
		// call is aborted using returnMessage; otherwise the refusal is only logged and the call
		// goes on. DemoSrvControlImpl, for example, returns successed true, so nothing happens.
		if(scm == null || !scm.getSuccessed()){	
		 	if(scm!=null && scm.getThrowException()){
		 		throw new RuntimeException(scm.getReturnMessage());
		 	}
		 	log.error("服务控制对象为空！");
		}
		else{
			if(log.isDebugEnabled()){
				
			}
		}
	}
    /**
     * 后门检查：调用流量控制实例的backDoorControl，检查不通过且要求抛出异常时抛出异常
     */

	public void afterInterceptor(Object obj, String methodName,java.lang.Class[] paraTypes ,Object[] arg) throws Exception {
			 if(controlEncludeSRV(obj)){
			     return;
			 }
			 if(MethodExeListener.getControlInstance()==null) {
				 return;
			 }
			 SrvControlMessage scm = null;
			 try{
				// Same flow as beforeInterceptor but with backDoorControl; under
				// DemoSrvControlImpl the result is null, so an error is logged and nothing is
				// thrown.
				scm = MethodExeListener.getControlInstance().backDoorControl(MethodExeListener.getInterfaceFromImpl(obj.getClass()),methodName,paraTypes,arg,null);
		 	 }catch(Exception ex){
		 	 	log.error("调用流量控制出错！", ex);
		 	 	if(scm!=null && scm.getThrowException()){
		 	 		throw new  RuntimeException(scm.getReturnMessage(),ex);
		 	 	}
		 	 }
			if(scm == null || !scm.getSuccessed()){	
			 	if(scm!=null && scm.getThrowException()){
			 		throw new RuntimeException(scm.getReturnMessage());
			 	}
			 	log.error("服务控制对象为空！");
			}
			else{
				if(log.isDebugEnabled()){
					
				}
			}
	}

	/**
	 * Only the exclusion check runs; no control instance is consulted when the target throws.
	 */
	public void exceptionInterceptor(Object obj, String methodName,java.lang.Class[] paraTypes ,Object[] arg) throws Exception {
			if(controlEncludeSRV(obj)){
			    return;
			}
		
		if(log.isDebugEnabled()){
				
			}
	}


	/**
	 * 看是否包含不用监听的
	 * @param obj
	 * @return
	 */
	private boolean controlEncludeSRV(Object obj){
	    boolean rtn=false;
	    // Matching is by substring of the fully qualified name, so a key "OrderSV" excludes
	    // "com.x.OrderSVImpl". The first hit returns true, so key order never changes the result.
	    // init must have run beforehand, because KEYS is read here without a null check.
	    String cls_name=obj.getClass().getName();
	    for(int i=0;i<KEYS.length;i++){
	        if(cls_name.indexOf(KEYS[i])>-1){
	           return true;
	        }
	    }
	    return rtn;
	}
	public void setParaTypes(Class[] paraTypes) {
		
	}
	/**
	 * Prints true, since the class implements ISrvControlInterface.
	 */
	public static void main(String[] args){
	    SrvControlInterceptorImpl d=new SrvControlInterceptorImpl();
	    System.out.println(d instanceof ISrvControlInterface);
	
	}
}
