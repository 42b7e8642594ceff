/*
 * Holds one cache refresh record as a mutable bean. Callers fill its fields through the setters
 * and then read it back as one line through getLogAsString, the ILog method. No field has a
 * default or a check, so any of them may still be null when the line is built.
 */
package com.ai.appframe2.complex.logger.bean;

import java.sql.Timestamp;

/**
 * 缓存更新日志
 */
public class CacheRefreshLog implements ILog {

    /**
     * 日志ID
     */
    private Long id;
    /**
     * 缓存ID
     */
    private String cacheId;
    /**
     * 参数缓存业务域
     */
    private String prefix;
    /**
     * 开始时间
     */
    private Timestamp startTime;
    /**
     * 更新结果(日志中记为Y或N)
     */
    private Boolean success;
    /**
     * 原缓存数据数量
     */
    private Long oldCount;
    /**
     * 最新缓存数据数量
     */
    private Long newCount;
    /**
     * 耗费时间
     */
    private Long cost;
    /**
     * 备注
     */
    private String remark;

    /**
     * 状态
     */
    private String state;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCacheId() {
        return cacheId;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    /**
     * Returns the Boolean exactly as it was set, null included. Only getLogAsString turns it into
     * Y or N.
     */
    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Long getOldCount() {
        return oldCount;
    }

    public void setOldCount(Long oldCount) {
        this.oldCount = oldCount;
    }

    public Long getNewCount() {
        return newCount;
    }

    public void setNewCount(Long newCount) {
        this.newCount = newCount;
    }

    public Long getCost() {
        return cost;
    }

    public void setCost(Long cost) {
        this.cost = cost;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Writes every field except id and state, which never reach the line. cacheId, prefix and
     * remark are wrapped in single quotes, so a null one prints as cacheId='null'. success prints
     * Y only for Boolean.TRUE, so both false and null print N.
     */
    public String getLogAsString() {
        return new StringBuilder().append("CacheRefreshLog:cacheId='").append(cacheId).append('\'').append(", prefix='")
                .append(prefix).append('\'').append(", startTime=").append(startTime).append(", success=")
                .append(Boolean.TRUE.equals(getSuccess()) ? "Y" : "N").append(", oldCount=").append(oldCount)
                .append(", newCount=").append(newCount).append(", cost=").append(cost).append(", remark='")
                .append(remark).append('\'').toString();
    }
}
