/*
 * Abstract base for ISrvControl implementations that adds only a no-argument constructor.
 */
package com.ai.appframe2.complex.brief.ceiling.impl;

import com.ai.appframe2.complex.brief.ceiling.interfaces.ISrvControl;

/**
 * <P>
 * 服务流量控制抽取类
 * </p>
 */
public abstract class AbstractSrvControl implements ISrvControl{
    public AbstractSrvControl()
    {
    }

}
