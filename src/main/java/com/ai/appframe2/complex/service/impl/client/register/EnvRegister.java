/*
 * Contract for registering an Env; EnvRegisterZKImpl stores it as a ZooKeeper node.
 */
package com.ai.appframe2.complex.service.impl.client.register;

import com.ai.appframe2.complex.xml.cfg.defaults.Env;

public interface EnvRegister
{
    public void register(Env env);
}
