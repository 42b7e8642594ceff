/*
 * Creates the daemon worker threads of the method timeout pool, numbered from one in creation
 * order.
 */
package com.ai.appframe2.complex.brief.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 方法超时执行线程池(METHOD_EXE_TIMEOUT_POOL)的线程工厂，生成后台线程
 */
public class TimeoutExecThreadFactory implements ThreadFactory {

	/**
	 * Static, so the numbering is shared by all factory instances.
	 */
	private static final AtomicInteger COUNT = new AtomicInteger(0);

	public TimeoutExecThreadFactory() {
	}

	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r, "MethodExeTimeout-" + COUNT.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	}
}
