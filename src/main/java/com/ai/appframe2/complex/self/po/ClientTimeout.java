/*
 * Serializable holder of one timeout value, which stays 0 until setTimeoutSecond is called.
 */
package com.ai.appframe2.complex.self.po;

import java.io.Serializable;

/**
 * <p>
 * 服务支持的超时时间，调用方在这个时间范围内就不算超时。单位为：秒
 * </p>
 */
public class ClientTimeout implements Serializable
{
    private int timeoutSecond;

    public ClientTimeout()
    {
    }

    public void setTimeoutSecond(int timeoutSecond)
    {
        this.timeoutSecond = timeoutSecond;
    }

}
