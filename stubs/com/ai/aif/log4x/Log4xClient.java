/*
 * Stand-in for the Log4x tracing agent's client (outside code, not available): keeps the current trace per thread.
 */
package com.ai.aif.log4x;

import com.ai.aif.log4x.message.format.Trace;

public class Log4xClient {
  private static final Log4xClient INSTANCE = new Log4xClient();
  private static final ThreadLocal CURRENT = new ThreadLocal();

  public static Log4xClient getInstance() {
    return INSTANCE;
  }

  /** the thread's trace, null when it has none */
  public Trace getCurrentTrace() {
    return (Trace) CURRENT.get();
  }

  /** sets (or with null clears) the thread's trace; what the agent does when a trace starts */
  public void setCurrentTrace(Trace trace) {
    CURRENT.set(trace);
  }
}
