/*
 * Records one EJBLog per intercepted call, but only when the session user carries a non-blank OSB
 * serial number. beforeInterceptor builds the log with the start time, the server name and IP, and
 * a service key, then parks it in a per-instance ThreadLocal. afterInterceptor or
 * exceptionInterceptor later stamps the end time with result "0" or "-1" and writes the log,
 * provided the EJBLogger is enabled.
 */
package com.ai.appframe2.complex.service.proxy.impl;

import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.complex.logger.ILogger;
import com.ai.appframe2.complex.logger.LoggerUtils;
import com.ai.appframe2.complex.logger.bean.EJBLog;
import com.ai.appframe2.complex.service.proxy.interfaces.AroundMethodInterceptor;
import com.ai.appframe2.complex.util.RuntimeServerUtil;
import com.ai.appframe2.privilege.UserInfoInterface;

import java.sql.Timestamp;

import org.apache.commons.lang.StringUtils;

public class EJBLoggingInterceptorImpl implements AroundMethodInterceptor {

    private ILogger logger = null;
    /**
     * Only beforeInterceptor sets or clears this; the after and exception hooks read it but leave
     * it in place.
     */
    private ThreadLocal threadLocal = new ThreadLocal();

    public EJBLoggingInterceptorImpl() {

        logger = LoggerUtils.getLogger("EJBLogger");
    }

    public void beforeInterceptor(Object target, String methodName,
            Object[] args) throws Exception {

        // drop any log left over from an earlier call on this thread
        threadLocal.remove();

        UserInfoInterface user = SessionManager.getUser();

        if(user == null){
            return;
        }
        String osbSN = (String) user.get("HTTP_TO_EJB_OSB_SERIA_NO");
        if (StringUtils.isBlank(osbSN)) {
            return;
        }
        // One timestamp is shared by the op, start and create dates, so all three match exactly.
        Timestamp currDate = new Timestamp(System.currentTimeMillis());

        EJBLog log = new EJBLog();

        log.setUserInfo(user);
        log.setOsbSerialNo(osbSN);
        log.setOpDate(currDate);
        log.setOpStartDate(currDate);
        log.setCreateDate(currDate);
        log.setAppServerName(RuntimeServerUtil.getServerName());
        // For example, method save on class a.B gives the key "a.B:save".
        log.setServiceKey(target.getClass().getName().concat(":").concat(methodName));
        log.setSubsystemDomain("CRM");
        log.setLogType("A_BG_INTF_SRVCALL_EJB");
        log.setHostIP(RuntimeServerUtil.getServerIP());
        
        threadLocal.set(log);
    }

    public void afterInterceptor(Object target, String methodName,
            Object[] args) throws Exception {

        EJBLog log = (EJBLog)threadLocal.get();

        // Also returns when beforeInterceptor exited early for lack of a user or serial number,
        // because nothing was stored then.
        if(!(logger.isEnabled()) || log == null ){
            return;
        }

        log.setReturnResult("0");
        log.setOpEndDate(new Timestamp(System.currentTimeMillis()));
        logger.log(log);
    }

    public void exceptionInterceptor(Object target, String methodName,
            Object[] args) throws Exception {

        EJBLog log = (EJBLog)threadLocal.get();

        if(!(logger.isEnabled()) || log == null ){
            return;
        }

        log.setReturnResult("-1");
        log.setOpEndDate(new Timestamp(System.currentTimeMillis()));
        logger.log(log);
    }

}
