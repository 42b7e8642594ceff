/*
 * Typed logger contract: report whether it is enabled, write a bean of type T, give its name; the
 * constants are the names LoggerUtils maps to writers.
 */
package com.ai.appframe2.complex.logger;

import com.ai.appframe2.complex.logger.bean.ILog;

public interface ILogger<T extends ILog>
{
  public static final String CACHE_REFRESH_LOGGER = "CacheRefreshLogger";
  public static final String EJB_LOGGER = "EJBLogger";

  public static final String HTTP_LOGGER = "HTTPLogger";

  public static final String WS_LOGGER = "WSLogger";

  public boolean isEnabled();

  public void log(T logBean);

  public String getName();
}
