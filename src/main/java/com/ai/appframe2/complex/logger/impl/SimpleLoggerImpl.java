/*
 * Checks each log record before passing it to an ILogWriter. log first checks the per-name enable
 * flag kept in LoggerConfig and that a writer is set. takeSample then decides from the configured
 * ratio and an atomic counter that every thread using this logger shares.
 */
package com.ai.appframe2.complex.logger.impl;

import com.ai.appframe2.complex.logger.ILogger;
import com.ai.appframe2.complex.logger.bean.ILog;
import com.ai.appframe2.complex.logger.config.LoggerConfig;
import com.ai.appframe2.complex.logger.writer.ILogWriter;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 负责日志输出的logger，按配置的开关和抽样比例交给ILogWriter输出
 */
public class SimpleLoggerImpl implements ILogger<ILog> {
	/**
	 * logger名称
	 */
	private String loggerName = null;

	/**
	 * logger的输出类
	 */
	private ILogWriter writer = null;

	/**
	 * log计数器,用于日志抽样日志
	 */
	private AtomicInteger count = new AtomicInteger(0);

	public SimpleLoggerImpl(String loggerName, ILogWriter writer) {
		this.loggerName = loggerName;
		this.writer = writer;
	}

	public String getName() {
		return loggerName;
	}

	public boolean isEnabled() {
		return LoggerConfig.getInstance().isLoggerEnabled(loggerName);
	}

	public void setEnable(boolean enable) {
		LoggerConfig.getInstance().setLoggerEnabled(loggerName, enable);
	}

	public void log(ILog log) {
		if (!isEnabled() || writer == null) {
			return;
		}

		boolean isTake = takeSample();
		if (isTake == true) {
			writer.write(log);
		}

	}

	/**
	 * 抽样：比例大于0时每ceil(1/比例)条取一条，小于0时全部取，等于0时不取
	 */
	private boolean takeSample() {
		float ratio = LoggerConfig.getInstance().getSampleRatio(loggerName);
		// The counter grows on every call that reaches sampling, even when the ratio is zero,
		// while disabled calls never count. Example: ratio 0.3 gives ceil(3.33)=4, so calls 4, 8
		// and 12 are written.
		int total = count.incrementAndGet();
		boolean isTake = false;
		if (ratio > 0) {
			if (total % Math.ceil(1f / ratio) == 0) {
				isTake = true;
			}
		} else if (ratio < 0) {
			isTake = true;
		}
		return isTake;
	}

}
