package com.ai.appframe2.complex.mbean.standard.datasource;

import java.io.Serializable;

/**
 * The configuration of a data source (returned by DataSourceMonitorMBean).
 */
public class DataSourceSummary implements Serializable {
}
