/*
 * Builds a WebLogic JNDI Env from a host and port and passes it to a new EnvRegisterZKImpl. A
 * blank host or a null port is ignored without any error.
 */
package com.ai.appframe2.complex.service.impl.client.register.utils;

import com.ai.appframe2.complex.service.impl.client.register.EnvRegister;
import com.ai.appframe2.complex.service.impl.client.register.impl.EnvRegisterZKImpl;
import com.ai.appframe2.complex.xml.cfg.defaults.Env;
import com.ai.appframe2.complex.xml.cfg.defaults.Property;

import org.apache.commons.lang.StringUtils;

public abstract class RegisterUtils {
    
    public static void register(String host, Integer port) throws Exception {
        if (StringUtils.isNotBlank(host) && port != null) {
            Env env = RegisterUtils.createWLEnv(host, port);
            EnvRegister register = new EnvRegisterZKImpl();
            register.register(env); 
        }
    }
    
    private static Env createWLEnv(String ip, Integer port) throws Exception {
        Env env = new Env();
        
        env.setName("jndiTemplate" + ip + ":" + port);
        Property property = new Property();
        property.setName("java.naming.factory.initial");
        property.setValue("weblogic.jndi.WLInitialContextFactory");
        env.addProperty(property);
        property = new Property();
        property.setName("java.naming.provider.url");
        property.setValue("t3://" + ip + ":" + port);
        env.addProperty(property);
        
        return env;
    }
}
