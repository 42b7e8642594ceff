/*
 * Holds a copy of a calling thread's context: the thread itself, its session, user, done code and
 * date, transaction id and a custom object. The constructor sets these once, and a map of
 * transaction connections is merged in later.
 */
package com.ai.appframe2.complex.brief.util;

import com.ai.appframe2.common.Session;
import com.ai.appframe2.privilege.UserInfoInterface;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * 保存主线程的上下文变量
 */
public class DaemonMainThread extends Thread {

	Thread mainThread;
	UserInfoInterface centerJionUser = null;
	Session session;
	long doneCode;
	Timestamp doneDate;
	String txid;
	/**
	 * Entries from setTxConnections are merged in, and an equal key overwrites the earlier
	 * connection. The getter returns this same map object.
	 */
	Map txc = new HashMap();
	HashMap custProperties;// 存放用户自定义属性
	Object cust_obj = null;

	/**
	 * Constructor
	 * 
	 * @param t
	 * @param session
	 * @param user
	 * @param doneCode
	 * @param doneDate
	 * @param txid
	 * @param obj
	 */
	public DaemonMainThread(Thread t, Session session, UserInfoInterface user,
			long doneCode, Timestamp doneDate, String txid,Object obj) {
		// 这些变量都把主线程的变量直接初始化给自己
		this.mainThread = t;
		this.session=session;
		this.centerJionUser = user;
		this.doneCode = doneCode;
		this.doneDate = doneDate;
		this.txid = txid;
		this.cust_obj = obj;
	}

	public void setTxConnections(Map map) {
		synchronized (txc) {
			this.txc.putAll(map);
		}
	}
	
	public Map getTxConnections(){
		return this.txc;
	}
}
