/*
 * Stand-in for the Log4x trace message (outside code, not available): start time, elapsed time and data.
 */
package com.ai.aif.log4x.message.format;

import java.util.HashMap;
import java.util.Map;

public class Trace {
  private long startTime;
  private int elapsedTime;
  private Map data = new HashMap();

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public int getElapsedTime() {
    return elapsedTime;
  }

  public void setElapsedTime(int elapsedTime) {
    this.elapsedTime = elapsedTime;
  }

  public void addData(String key, String value) {
    data.put(key, value);
  }

  public Map getData() {
    return data;
  }
}
