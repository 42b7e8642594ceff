package com.ai.appframe2.complex.service.csf;

/**
 * Csf 请求处理的任务接口。
 * 
 */
public interface IRequestTask
{
    /**
     * 是否正在提交结果
     * @return 正在提交返回 true
     */
    public boolean isCommitting();
    
    /**
     * 设置是否正在提交结果
     * @param committing 
     */
    public void setCommitting(boolean committing);
    
    /**
     * 是否已经超时
     * @return 已超时返回 true
     */
    
    public boolean isTimeout();
    
    /**
     * 设置是否是超时
     * @param timeout
     */
    public void setTimeout(boolean timeout);
    
    /**
     * 是否已经完成
     * @return 已完成返回 true
     */
    public boolean isFinished();
    
    /**
     * 设置完成标识
     * @param finished
     */
    public void setFinished(boolean finished);
}
