package com.ai.appframe2.complex.brief.ceiling.interfaces;

import com.ai.appframe2.complex.brief.po.SrvControlMessage;
import com.ai.appframe2.complex.self.po.ClientTimeout;

import java.util.Map;

/**
 * <p>
 * 流量控制管理实例
 * 
 */
public interface ISrvControl
{
    /**
     * 前门控制，服务调用前进行检查
     * 默认提供了接口名称/方法名称/参数信息/业务扩展参数信息作为参数 再加上扩展预留信息
     * @param interface_name   接口名称，即：这个方法所属接口的名称
     * @param methodName       方法名称   
     * @param paraTypes        方法的参数类型
     * @param objectArray      方法的参数值
     * @param expand_info      预留的接口，用于客户自定义各个业务属性，具体的格式和内容，由客户调用者 和提供者协商约定。比如：服务提供权级、服务调用的interval周期、本次权限属性标志等等
     * @return SrvControlMessage 服务控制信息
     * @throws Exception 过程中遇到任何异常抛出异常对象信息
     */

    public SrvControlMessage frontDoorControl(String interface_name,String methodName,Class[] paraTypes,Object[]  objectArray,Map expand_info) throws Exception;

    /**
     * 后门控制，服务调用后进行处理
     * 默认提供了接口名称/方法名称/参数信息/业务扩展参数信息作为参数 再加上扩展预留信息
     * @param interface_name   接口名称，即：这个方法所属接口的名称
     * @param methodName       方法名称   
     * @param paraTypes        方法的参数类型
     * @param objectArray      方法的参数值
     * @param expand_info      预留的接口，用于客户自定义各个业务属性，具体的格式和内容，由客户调用者 和提供者协商约定。比如：服务提供权级、服务调用的interval周期、本次权限属性标志等等
     * @return SrvControlMessage 服务控制信息
     * @throws Exception 过程中遇到任何异常抛出异常对象信息
     */
    public SrvControlMessage backDoorControl(String interface_name,String methodName,Class[] paraTypes,Object[]  objectArray,Map expand_info) throws Exception;

    /**
     * 判断交易过来后是否需要进行超时控制
     * 默认提供了接口名称/方法名称/参数信息/业务扩展参数信息作为参数 再加上扩展预留信息
     * @param interface_name   接口名称，即：这个方法所属接口的名称
     * @param methodName       方法名称   
     * @param paraTypes        方法的参数类型
     * @param objectArray      方法的参数值
     * @param expand_info      预留的接口，用于客户自定义各个业务属性，具体的格式和内容，由客户调用者 和提供者协商约定。比如：服务提供权级、服务调用的interval周期、本次权限属性标志等等
     * @return boolean 是否需要超时控制
     * @throws Exception 过程中遇到任何异常抛出异常对象信息
     */

    public boolean needTimeoutControl(String interface_name,String methodName,Class[] paraTypes,Object[]  objectArray,Map expand_info) throws Exception;

    /**
     * 返回该交易提供的服务，其可以支持的超时限制
     * 默认提供了接口名称/方法名称/参数信息/业务扩展参数信息作为参数 再加上扩展预留信息
     * @param interface_name   接口名称，即：这个方法所属接口的名称
     * @param methodName       方法名称   
     * @param paraTypes        方法的参数类型
     * @param objectArray      方法的参数值
     * @param expand_info      预留的接口，用于客户自定义各个业务属性，具体的格式和内容，由客户调用者 和提供者协商约定。比如：服务提供权级、服务调用的interval周期、本次权限属性标志等等
     * @return ClientTimeout           提供给调用方该服务支持的超时时间，调用方只要在这个时间范围内就不算超时。单位为：秒
     * @throws Exception 过程中遇到任何异常抛出异常对象信息
     */
    public ClientTimeout getServiceTimeOutLimit(String interface_name,String methodName,Class[] paraTypes,Object[]  objectArray,Map expand_info) throws Exception;

    /**
     * 获得服务的并发上限数
     * description 提供对外调用的并发能力上限
     * @param server_name 服务名称
     * @return int 上限数字
     */
    public int getServerLimitCapicity(String server_name);
}
