/*
 * Result that a flow-control check hands back to the interceptor: whether it passed, whether a
 * refusal should raise an exception, and the message to use for that exception. It also carries a
 * service id, a control type and a map for caller-defined data.
 */
package com.ai.appframe2.complex.brief.po;

import java.util.Map;

/**
 * <p>
 * 服务控制信息
 * </p>
 */
public class SrvControlMessage
{
	private String serviceID;//服务的id
	private String returnMessage;//返回的消息
	private Boolean successed;//成功标志
	private int controlType;//流量的控制器类型,当做前门和后门的时候，值有所不同，并且返回的结果也有所不同，传入的对象也有所不同
	/**
	 * Defaults to false, so a refusal is only logged unless an implementation sets this to true.
	 */
	private  Boolean throwException=false;//是否抛出异常，即:true表示抛出异常，false表示不抛出异常
	private Map custInfo;//客户自定义信息
	
	


	public SrvControlMessage(){
   }

    public String getServiceID()
    {
        return serviceID;
    }

    public void setServiceID(String serviceID)
    {
        this.serviceID = serviceID;
    }

    public String getReturnMessage()
    {
        return returnMessage;
    }

    public void setReturnMessage(String returnMessage)
    {
        // The interceptor uses this as the exception message when a refusal is raised.
        this.returnMessage = returnMessage;
    }

    public Boolean getSuccessed()
    {
        return successed;
    }

    public void setSuccessed(Boolean successed)
    {
        this.successed = successed;
    }

    public int getControlType()
    {
        return controlType;
    }

    public void setControlType(int controlType)
    {
        this.controlType = controlType;
    }



    public Boolean getThrowException() {
		return throwException;
	}

	public void setThrowException(Boolean throwException) {
		this.throwException = throwException;
	}

	public Map getCustInfo() {
		return custInfo;
	}

	public void setCustInfo(Map custInfo) {
		this.custInfo = custInfo;
	}

}
