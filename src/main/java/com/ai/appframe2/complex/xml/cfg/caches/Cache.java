package com.ai.appframe2.complex.xml.cfg.caches;

/**
 * One cache entry: its id, its source ("db" or "aicache") and its AI cache data type.
 */
public class Cache {
  private String id;
  private String source;
  private String dataType;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public String getDataType() {
    return dataType;
  }

  public void setDataType(String dataType) {
    this.dataType = dataType;
  }
}
