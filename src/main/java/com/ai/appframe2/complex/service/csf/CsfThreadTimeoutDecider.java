package com.ai.appframe2.complex.service.csf;

/**
 * 判断当前的 Csf 处理线程的任务，并根据任务进行决断。
 * 
 */
public class CsfThreadTimeoutDecider
{
    private CsfThreadTimeoutDecider()
    {
    }
    
    /**
     * 当前线程是否为 Csf 请求处理线程
     * @return 当前线程实现了 IRequestHandleThread 时返回 true
     */
    public static boolean isCsfRequestHandleThread()
    {
        Thread thread = Thread.currentThread();
        if (thread instanceof IRequestHandleThread)
            return true;
        
        return false;
    }
    
    /**
     * 判断是否可以提交。只有 Csf 请求处理线程才需要判断任务状态，其他线程直接返回 true。
     * @return 任务已超时返回 false，否则将任务置为提交中并返回 true
     */
    public static boolean shouldCommit()
    {
        if (isCsfRequestHandleThread())
        {
            IRequestHandleThread handleThread = (IRequestHandleThread)Thread.currentThread();
            // 对任务加锁，使超时判断与提交标记的设置保持一致。
            // 超时后，就不再尝试修改状态。
            IRequestTask task = handleThread.getRequestTask();
            // The task must be non-null here; synchronizing on null throws NullPointerException.
            synchronized (task)
            {
                if (task.isTimeout())
                {
                    return false;
                }
                
                // Reached only when the task has not timed out, so a timed-out task is never
                // marked committing.
                task.setCommitting(true);
                return true;
            }
        }
        
        // Threads that do not handle Csf requests may always commit.
        return true;
    }
    
    /**
     * 是否已经超时了。（非 Csf 请求处理线程始终返回 false）
     * @return 当前 Csf 任务已超时返回 true
     */
    public static boolean isTimeout()
    {
        // Csf 线程
        if (isCsfRequestHandleThread())
        {
            IRequestHandleThread handleThread = (IRequestHandleThread)Thread.currentThread();
            IRequestTask task = handleThread.getRequestTask();
            // Read without locking the task, so a timeout set right after this check goes unseen.
            if (task.isTimeout())
            {
                return true;
            }
        }
        
        return false;
    }
}
