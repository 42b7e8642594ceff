package com.ai.appframe2.complex.service.control;

/**
 * <p>接口IDiySrvControl介绍</p>
 * [描述]：自定义服务控制接口<br>
 */
public interface IDiySrvControl {
    
    /**
     * 
     * [描述]：在服务调用之前和之后 可传递自定义结构对象到服务监控中。<br>
     * [返回类型]：Object<br>
     * @param kvBeforeSrvExecute  服务执行之前传递进来的自定义结构对象
     * @param kvAfterSrvExecute 服务执行之后的自定义结构对象
     * @return  服务执行之后构造的新的自定义结构对象，用于监控
     */
    public Object diyControl(SRVConstruction kvBeforeSrvExecute, SRVConstruction kvAfterSrvExecute);
}
