package com.ai.appframe2.complex.logger.bean;

/**
 * Every log bean implements this. getLogAsString gives the text of one entry.
 */
public interface ILog {

    /**
     * 获取日志内容
     * @return 日志内容
     */
    String getLogAsString();
}
