/*
 * Declares an empty class with no fields or methods.
 */
package com.ai.appframe2.complex.trace.simpletrace;

public class TraceDataStore {

}
