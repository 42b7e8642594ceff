/*
 * Carries one EJB call record: who made the call through userInfo, where the operation came from,
 * serial numbers, the result, the call times and any stack trace. Every field is public and also
 * has a plain getter and setter, so writing a field directly has the same effect as calling its
 * setter. getLogAsString returns the toString text, which lists every field in declaration order.
 * Each field starts as null, and nothing here checks or fills it.
 */
package com.ai.appframe2.complex.logger.bean;

import com.ai.appframe2.privilege.UserInfoInterface;

import java.sql.Timestamp;

/**
 * EJB调用日志
 */
public class EJBLog implements ILog {
    /**
     * 用户信息
     */
    public UserInfoInterface userInfo = null;
    /**
     * OSB流水
     */
    public String osbSerialNo = null;
    /**
     * The fields from here to serverIP that have no doc comment are free strings that callers set.
     * This bean gives them no format and writes each one in quotes in toString.
     */
    public String subsystemDomain = null;
    public String appServerName = null;
    /**
     * 接口服务标识
     */
    public String serviceKey = null;
    /**
     * The four op*Code fields are independent strings. Nothing here checks that they agree with
     * one another.
     */
    public String sysOpID = null;
    public String opRegionCode = null;
    public String opCountryCode = null;
    public String opDistrictCode = null;
    public String opProvinceCode = null;
    public String channelType = null;
    public String macAddress = null;
    public String serverIP = null;
    /**
     * 请求流水
     */
    public String reqSerialNo = null;
    /**
     * 业务流水
     */
    public String busiSerialNo = null;
    /**
     * 返回结果
     */
    public String returnResult = null;
    /**
     * 返回描述
     */
    public String returnDesc = null;
    /**
     * 调用开始时间
     */
    public Timestamp opStartDate = null;
    /**
     * 调用结束时间
     */
    public Timestamp opEndDate = null;
    /**
     * 操作时间
     */
    public Timestamp opDate = null;
    /**
     * createDate is separate from opDate, opStartDate and opEndDate. No code here derives it from
     * them or from the clock.
     */
    public Timestamp createDate = null;
    /**
     * 主机IP
     */
    public String hostIP = null;
    /**
     * 日志类型
     */
    public String logType = null;
    /**
     * 异常堆栈信息
     */
    public String errorStackTrace = null;

    /**
     * Returns the same object that was stored. Changes the caller makes to it later also show in
     * the next toString.
     */
    public UserInfoInterface getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoInterface userInfo) {
        this.userInfo = userInfo;
    }

    public String getOsbSerialNo() {
        return osbSerialNo;
    }

    public void setOsbSerialNo(String osbSerialNo) {
        this.osbSerialNo = osbSerialNo;
    }

    public String getSubsystemDomain() {
        return subsystemDomain;
    }

    public void setSubsystemDomain(String subsystemDomain) {
        this.subsystemDomain = subsystemDomain;
    }

    public String getAppServerName() {
        return appServerName;
    }

    public void setAppServerName(String appServerName) {
        this.appServerName = appServerName;
    }

    public String getServiceKey() {
        return serviceKey;
    }

    public void setServiceKey(String serviceKey) {
        this.serviceKey = serviceKey;
    }

    public String getSysOpID() {
        return sysOpID;
    }

    public void setSysOpID(String sysOpID) {
        this.sysOpID = sysOpID;
    }

    public String getOpRegionCode() {
        return opRegionCode;
    }

    public void setOpRegionCode(String opRegionCode) {
        this.opRegionCode = opRegionCode;
    }

    public String getOpCountryCode() {
        return opCountryCode;
    }

    public void setOpCountryCode(String opCountryCode) {
        this.opCountryCode = opCountryCode;
    }

    public String getOpDistrictCode() {
        return opDistrictCode;
    }

    public void setOpDistrictCode(String opDistrictCode) {
        this.opDistrictCode = opDistrictCode;
    }

    public String getOpProvinceCode() {
        return opProvinceCode;
    }

    public void setOpProvinceCode(String opProvinceCode) {
        this.opProvinceCode = opProvinceCode;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public String getReqSerialNo() {
        return reqSerialNo;
    }

    public void setReqSerialNo(String reqSerialNo) {
        this.reqSerialNo = reqSerialNo;
    }

    public String getBusiSerialNo() {
        return busiSerialNo;
    }

    public void setBusiSerialNo(String busiSerialNo) {
        this.busiSerialNo = busiSerialNo;
    }

    public String getReturnResult() {
        return returnResult;
    }

    public void setReturnResult(String returnResult) {
        this.returnResult = returnResult;
    }

    public String getReturnDesc() {
        return returnDesc;
    }

    public void setReturnDesc(String returnDesc) {
        this.returnDesc = returnDesc;
    }

    public Timestamp getOpStartDate() {
        return opStartDate;
    }

    /**
     * The start and end times are stored as given. Nothing here checks their order or works out a
     * duration from them.
     */
    public void setOpStartDate(Timestamp opStartDate) {
        this.opStartDate = opStartDate;
    }

    public Timestamp getOpEndDate() {
        return opEndDate;
    }

    public void setOpEndDate(Timestamp opEndDate) {
        this.opEndDate = opEndDate;
    }

    public Timestamp getOpDate() {
        return opDate;
    }

    public void setOpDate(Timestamp opDate) {
        this.opDate = opDate;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
    }

    public String getHostIP() {
        return hostIP;
    }

    public void setHostIP(String hostIP) {
        this.hostIP = hostIP;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getErrorStackTrace() {
        return errorStackTrace;
    }

    /**
     * The trace is kept whole, with no trimming. A long or multi-line trace makes the logged line
     * just as long and spread over several lines.
     */
    public void setErrorStackTrace(String errorStackTrace) {
        this.errorStackTrace = errorStackTrace;
    }

    /**
     * Appended to the text in declaration order.
     */
    @Override
    public String toString() {
        // userInfo goes in through append(Object), so its text comes from that object's own
        // toString, or null. String fields are wrapped in single quotes and Timestamps are not. A
        // null Timestamp prints bare null, and a set one prints in Timestamp's yyyy-mm-dd
        // hh:mm:ss.f form.
        return new StringBuilder().append("EJBLog{userInfo=").append(userInfo).append(", osbSerialNo='")
                .append(osbSerialNo).append('\'').append(", subsystemDomain='").append(subsystemDomain).append('\'')
                .append(", appServerName='").append(appServerName).append('\'').append(", serviceKey='")
                .append(serviceKey).append('\'').append(", sysOpID='").append(sysOpID).append('\'')
                .append(", opRegionCode='").append(opRegionCode).append('\'').append(", opCountryCode='")
                .append(opCountryCode).append('\'').append(", opDistrictCode='").append(opDistrictCode).append('\'')
                .append(", opProvinceCode='").append(opProvinceCode).append('\'').append(", channelType='")
                .append(channelType).append('\'').append(", macAddress='").append(macAddress).append('\'')
                .append(", serverIP='").append(serverIP).append('\'').append(", reqSerialNo='").append(reqSerialNo)
                .append('\'').append(", busiSerialNo='").append(busiSerialNo).append('\'').append(", returnResult='")
                .append(returnResult).append('\'').append(", returnDesc='").append(returnDesc).append('\'')
                .append(", opStartDate=").append(opStartDate).append(", opEndDate=").append(opEndDate)
                .append(", opDate=").append(opDate).append(", createDate=").append(createDate).append(", hostIP='")
                .append(hostIP).append('\'').append(", logType='").append(logType).append('\'')
                .append(", errorStackTrace='").append(errorStackTrace).append('\'').append('}').toString();
    }

    /**
     * Delegates to toString, so a subclass that overrides toString also changes the text that gets
     * logged.
     */
    public String getLogAsString() {
        return toString();
    }
}
