/*
 * Caches one logger per name, built on first request around a writer chosen from that name. The
 * cache-refresh name gets a fixed writer. The EJB, HTTP and WS names get a writer class read from
 * logger configuration and created reflectively. Any other name gets a null writer. All lookups
 * and inserts hold the same lock on the map.
 */
package com.ai.appframe2.complex.logger;

import com.ai.appframe2.complex.logger.config.LoggerConfig;
import com.ai.appframe2.complex.logger.impl.SimpleLoggerImpl;
import com.ai.appframe2.complex.logger.writer.ILogWriter;
import com.ai.appframe2.complex.logger.writer.impl.CacheRefreshLogWriter;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class LoggerUtils
{
  private static transient Log logging = LogFactory.getLog(LoggerUtils.class);

  private static Map LOGGER_MAP = new HashMap();

  public static ILogger getLogger(String loggerName) {
    // Holding the lock makes check-then-insert atomic, so concurrent callers asking for one name
    // share a single instance.
    synchronized (LOGGER_MAP) {
      // Keys match exactly while getLogWriter ignores case, so "ejblogger" and "EJBLogger" are
      // cached separately with writers of the same kind.
      ILogger logger = (ILogger)LOGGER_MAP.get(loggerName);
      if (logger == null) {
        logger = new SimpleLoggerImpl(loggerName, getLogWriter(loggerName));
        LOGGER_MAP.put(loggerName, logger);
      }
      return logger;
    }
  }

  private static ILogWriter getLogWriter(String loggerName) {
    ILogWriter writer = null;
    if ("CacheRefreshLogger".equalsIgnoreCase(loggerName)) {
      writer = new CacheRefreshLogWriter(loggerName);
    }
    else if (("EJBLogger".equalsIgnoreCase(loggerName)) || ("HTTPLogger".equalsIgnoreCase(loggerName)) || ("WSLogger".equalsIgnoreCase(loggerName)))
    {
      writer = createCustomLogWriter(loggerName);
    }
    return writer;
  }

  private static ILogWriter createCustomLogWriter(String loggerName) {
    String clazz = LoggerConfig.getInstance().getCustomWriterImpl(loggerName);
    ILogWriter writer = null;
    try {
      // An absent or unloadable class name, or one without a public no-arg constructor, is logged
      // and leaves the writer null; the caller still caches that logger.
      writer = (ILogWriter)Class.forName(clazz).newInstance();
    } catch (Exception ex) {
      logging.error("Create logger impl failed, loggerName=" + loggerName, ex);
    }
    return writer;
  }
}
