/*
 * Holds the default configuration sections as one slot each: transaction, proxy, datasource,
 * center, interceptor and load-on-startup. Each setter replaces its slot, and a getter returns
 * null until its setter has run. Includes are different, because they accumulate in a list instead
 * of being replaced.
 */
package com.ai.appframe2.complex.xml.cfg.defaults;

import java.util.ArrayList;
import java.util.List;

public class Defaults   {
	/**
	 * Raw list, so any object could be stored in it, but it is only filled through addInclude and
	 * keeps the order of those calls.
	 */
	private List            list = new ArrayList();
    private Transaction     transaction;
    private Proxy   		proxy;
    private DataSource   datasource;
    private Center 			center;
    private Interceptor 	interceptor;
    private LoadOnStartup   loadOnStartup;

    public Proxy getProxy() {
        return proxy;
    }

    public void setProxy(Proxy pProxy) {
        proxy = pProxy;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public DataSource getDatasource()
    {
        return datasource;
    }

    public void setDatasource(DataSource datasource)
    {
        this.datasource = datasource;
    }
    
    /**
     * Duplicates are not checked, so adding the same Include twice yields it twice in getIncludes.
     */
    public void addInclude(Include pInclude) {
        this.list.add(pInclude);
    }
    /**
     * Builds a new array on every call, in insertion order; it is empty, never null, when nothing
     * was added.
     */
    public Include[] getIncludes() {
        return (Include[]) list.toArray(new Include[0]);
    }
    public void setInterceptor(Interceptor interceptor){
    	this.interceptor = interceptor;
    }
    public Interceptor getInterceptor(){
    	return interceptor;
    }
    public Center getCenter(){
    	return center;
    }
    public LoadOnStartup getLoadOnStartup(){
    	return loadOnStartup;
    }
    public void setCenter(Center center){
    	this.center = center; 
    }
    public void setLoadOnStartup(LoadOnStartup loadOnStartup){
    	this.loadOnStartup = loadOnStartup;
    }
}
