package com.ai.appframe2.complex.brief.invade.proxy;

/**
 * <p>
 * 服务接口获取者
 * </p>
 */
public interface ISrvAccessProxy {
	/**
	 * 规范客户端以及逻辑组件服务函数的发布以及访问方法，统一访问方式，提供安全保证
	 * 又要适应接口配置化，所以在接口设计初期，不采用静态代码书写客户代码的方式，而是提供
	 * 统一的入口，由用户屏蔽客户端的细节，而在运行时动态获取类型，并且加载外部函数库。
	 * description 主要提供基于客户端的获得接口的实现方法，包括了外部服务接口访问，远程应用服务接口访问
	 * @param interfaceName  接口的类型
	 * @return  符合该类型的一个对象函数体，并且可以返回一个复杂的服务实例。该对象可以转型成为需要的接口类型
	 * @throws Exception
	 */
	public Object getObject(Class interfaceName) throws Exception;
	
}
