/*
 * Default ISrvControl that applies no flow control. The front check always succeeds and the back
 * check returns nothing. Timeout control is always requested, with a very large limit, and every
 * server gets the same concurrency cap.
 */
package com.ai.appframe2.complex.brief.ceiling.impl;

import com.ai.appframe2.complex.brief.ceiling.interfaces.ISrvControl;
import com.ai.appframe2.complex.brief.po.SrvControlMessage;
import com.ai.appframe2.complex.self.po.ClientTimeout;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * <p>
 * 提供缺省流控实现，默认不进行流控
 * </p>
 */
public class DemoSrvControlImpl implements ISrvControl
{

    public DemoSrvControlImpl()
    {
        super();
    }

    /**
     * 缺省的处理方式为直接返回成功！！！
     */
    public SrvControlMessage frontDoorControl(String interface_name,
                                              String methodName,
                                              Class[] paraTypes,
                                              Object[] objectArray,
                                              Map expand_info) throws RemoteException,
        Exception
    {
        // A new message keeps throwException at its false default. Only successed is set, so the
        // interceptor lets the call through.
        SrvControlMessage sc = new SrvControlMessage();
        sc.setSuccessed(true);
        return sc;
    }

    /**
     * 缺省的处理方式为什么都不做，直接返回！！！
     */
    public SrvControlMessage backDoorControl(String interface_name,
                                             String methodName,
                                             Class[] paraTypes,
                                             Object[] objectArray,
                                             Map expand_info) throws RemoteException,
        Exception
    {
        // SrvControlInterceptorImpl.afterInterceptor treats this null as a failed check: it logs
        // an error and returns without throwing.
        return null;
    }

    /**
     * 缺省的处理方式为需要超时控制
     */
    public boolean needTimeoutControl(String interface_name,
                                      String methodName,
                                      Class[] paraTypes,
                                      Object[] objectArray,
                                      Map expand_info) throws Exception
    {
        return true;
    }

    /**
     * 缺省的处理方式为超时时间为20000000秒
     */
    public ClientTimeout getServiceTimeOutLimit(String interface_name,
                                                String methodName,
                                                Class[] paraTypes,
                                                Object[] objectArray,
                                                Map expand_info) throws Exception
    {
        ClientTimeout ct = new ClientTimeout();
        // 20000000 seconds is about 231 days, so in practice this limit never cuts a call off.
        ct.setTimeoutSecond(20000000);
        return ct;
    }

    /**
     * 缺省的处理方式为:服务提供者最多并发的服务能力为40
     * 
     */
    public int getServerLimitCapicity(String server_name)
    {
        // The same cap of 40 is returned whatever server_name is, null included.
        return 40;
    }

}
