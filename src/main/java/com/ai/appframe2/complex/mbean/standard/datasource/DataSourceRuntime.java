package com.ai.appframe2.complex.mbean.standard.datasource;

import java.io.Serializable;

/**
 * The run-time state of a data source (returned by DataSourceMonitorMBean).
 */
public class DataSourceRuntime implements Serializable {
}
