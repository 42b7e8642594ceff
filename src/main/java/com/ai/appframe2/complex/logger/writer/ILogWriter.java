/*
 * Defines the single output step that a logger hands each accepted record to.
 */
package com.ai.appframe2.complex.logger.writer;

public interface ILogWriter<T> {
	public void write(T log);
}
