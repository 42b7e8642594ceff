package com.ai.appframe2.complex.datasource.interfaces;

/**
 * A connection that knows the name of its data source.
 */
public interface IConnectionDataSource {
}
