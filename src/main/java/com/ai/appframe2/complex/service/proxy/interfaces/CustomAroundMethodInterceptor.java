package com.ai.appframe2.complex.service.proxy.interfaces;

import java.util.HashMap;

/**
 * <p>
 * 可配置的环绕拦截接口，加载时以interceptor配置的属性调用一次init
 * </p>
 */
public interface CustomAroundMethodInterceptor extends AroundMethodInterceptor
{
    /**
     * 初始化
     * 
     * @param config    拦截器配置的属性(name -> value)
     */
    public void init(HashMap config) throws Exception;

}
