package com.ai.appframe2.complex.service.csf;

/**
 * 标识是否是CSF的请求处理中线程。
 * 
 */
public interface IRequestHandleThread
{
    /**
     * 设置新的请求任务
     * @param task
     */
    public void setRequestTask(IRequestTask task);
    
    /**
     * 获取当前处理的任务。
     * @return 当前处理的任务
     */
    public IRequestTask getRequestTask();
}
