package com.ai.appframe2.complex.brief.interceptors;

/**
 * <p>
 * 服务控制拦截接口
 * </p>
 */
public interface ISrvControlInterface
{
    /**
     * 前置通知, 方法执行前调用
     * 
     * @param target        目标对象
     * @param methodName    方法名
     * @param paraTypes     参数类型
     * @param args          参数
     */
    public void beforeInterceptor(Object target, String methodName, Class[] paraTypes,Object[] args)throws Exception;
    
    /**
     * 后置通知, 方法执行后调用
     * 
     * @param target        目标对象
     * @param methodName    方法名
     * @param paraTypes     参数类型
     * @param args          参数
     */
    public void afterInterceptor(Object target, String methodName, Class[] paraTypes,Object[] args)throws Exception;
    
    /**
     * 异常通知, 当方法执行过程中出现异常时调用
     * 
     * @param target        目标对象
     * @param methodName    方法名
     * @param paraTypes     参数类型
     * @param args          参数
     */
    public void exceptionInterceptor(Object target, String methodName, Class[] paraTypes,Object[] args)throws Exception;
    
}
