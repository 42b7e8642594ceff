package com.ai.appframe2.complex.brief.filter.interfaces;

import com.ai.appframe2.common.DataContainerInterface;

/**
 * <p>
 * 服务过滤、安全检测实现接口
 * </p>
 */
public interface ISrvFiler
{
	/**
	 * 数据权限等过滤器，接口描述，主要满足服务访问权限的控制、数据内容过滤
	 * description 过滤方法，根据接口名称和方法名称以及方法参数进行过滤
	 * @param interface_name  接口名称
	 * @param methodName        方法名称
	 * @param objectArray         调用参数内容
	 * @return  boolean类型值，true表示通过正常返回，false表示没有通过然后进行提示
	 */
	public boolean doFilter(
		String interface_name,
		String methodName,
		Object[] objectArray);

	/**
     * description 过滤方法，适用于内部服务整体前置过滤实现
     * @param operType          内部数据库操作类型：1、插入 2、删除 3、修改 4、查询
     * @param dataContainer     数据对象   
     * @return  boolean类型值，true表示通过正常返回，false表示没有通过然后进行提示
     */

    public boolean innerDataGate(int operType,DataContainerInterface dataContainer);

    /**
     * description 方法描述，数据过滤，主要针对一个组件级别的内部实现
     * @param operType              内部数据库操作类型：1、插入 2、删除 3、修改 4、查询
     * @param dataContainer      数据对象     
     * @return  boolean类型值，true表示通过正常返回，false表示没有通过然后进行提示
     */
    public boolean innerDataSecurityControl(int operType,DataContainerInterface dataContainer);
	
	/**
	 * These are the operType values for innerDataGate and innerDataSecurityControl, matching the
	 * documented numbering: 1 insert, 2 delete, 3 modify, 4 search.
	 */
	public final static int FILTER_DATA_OPER_TYPE_INSERT=1;
	public final static int FILTER_DATA_OPER_TYPE_DELETE=2;
	public final static int FILTER_DATA_OPER_TYPE_MODIFY=3;
	public final static int FILTER_DATA_OPER_TYPE_SERACH=4;


}
