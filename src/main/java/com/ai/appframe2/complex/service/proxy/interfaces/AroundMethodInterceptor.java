package com.ai.appframe2.complex.service.proxy.interfaces;

/**
 * <p>
 * 服务方法环绕拦截接口，按defaults中interceptor的配置在服务实现的每次调用前后执行
 * </p>
 */
public interface AroundMethodInterceptor
{
    /**
     * 前置通知, 方法执行前调用
     * 
     * @param target        目标对象
     * @param methodName    方法名
     * @param args          参数
     */
    public void beforeInterceptor(Object target, String methodName, Object[] args) throws Exception;

    /**
     * 后置通知, 方法执行后调用
     */
    public void afterInterceptor(Object target, String methodName, Object[] args) throws Exception;

    /**
     * 异常通知, 当方法执行过程中出现异常时调用
     */
    public void exceptionInterceptor(Object target, String methodName, Object[] args) throws Exception;

}
