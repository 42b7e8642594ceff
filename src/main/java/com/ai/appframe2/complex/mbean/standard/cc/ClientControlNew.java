/*
 * Adds cluster group operations to ClientControl's management bean by forwarding each call to the
 * service invoker from ServiceFactory. All five methods follow one pattern: fetch the invoker,
 * check that it implements IServiceClientControlNew, cast it and delegate with the same arguments,
 * returning its result unchanged. If the invoker lacks that interface, each method throws a plain
 * Exception. Its message is the localized no_imp_interface text with that interface's class name
 * filled in.
 */
package com.ai.appframe2.complex.mbean.standard.cc;

import com.ai.appframe2.complex.service.interfaces.IServiceClientControlNew;
import com.ai.appframe2.complex.service.interfaces.IServiceInvoke;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.util.Map;

/**
 * 扩充的接口
 */

public class ClientControlNew extends ClientControl implements ClientControlMBeanNew {
    public void reconnect(String busiCenter) throws Exception {
        IServiceInvoke objIServiceInvoke = ServiceFactory.getServiceInvoke();
        // The invoker is looked up on each call rather than held in a field, so whatever
        // ServiceFactory returns at call time decides whether the operation is supported.
        if(objIServiceInvoke instanceof IServiceClientControlNew){
            IServiceClientControlNew objIServiceClientControlNew = (IServiceClientControlNew)objIServiceInvoke;
            objIServiceClientControlNew.reconnect(busiCenter);
        } else{
            // The message key is resolved through AppframeLocaleFactory, so its wording depends on
            // the active locale.
            throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.mbean.standard.no_imp_interface",new String[]{IServiceClientControlNew.class.getName()}));
        }
    }
    
    public void connect(String group,String busiCenter) throws Exception {
        IServiceInvoke objIServiceInvoke = ServiceFactory.getServiceInvoke();
        if(objIServiceInvoke instanceof IServiceClientControlNew){
            IServiceClientControlNew objIServiceClientControlNew = (IServiceClientControlNew)objIServiceInvoke;
            // Argument order is kept as received: group first, then busiCenter.
            objIServiceClientControlNew.connect(group,busiCenter);
        } else{
            throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.mbean.standard.no_imp_interface",new String[]{IServiceClientControlNew.class.getName()}));
        }
    }
    
    public Map listGroups(String busiCenter) throws Exception {
        IServiceInvoke objIServiceInvoke = ServiceFactory.getServiceInvoke();
        if(objIServiceInvoke instanceof IServiceClientControlNew){
            IServiceClientControlNew objIServiceClientControlNew = (IServiceClientControlNew)objIServiceInvoke;
            // The map comes straight from the invoker; its keys and values are whatever that
            // implementation builds.
            return objIServiceClientControlNew.listGroups(busiCenter);
        } else{
            throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.mbean.standard.no_imp_interface",new String[]{IServiceClientControlNew.class.getName()}));
        }
    }

    public String getCurrentAppCluster(String busiCenter) throws Exception {
        IServiceInvoke objIServiceInvoke = ServiceFactory.getServiceInvoke();
        if(objIServiceInvoke instanceof IServiceClientControlNew){
            IServiceClientControlNew objIServiceClientControlNew = (IServiceClientControlNew)objIServiceInvoke;
            return objIServiceClientControlNew.getCurrentAppCluster(busiCenter);
        } else{
            throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.mbean.standard.no_imp_interface",new String[]{IServiceClientControlNew.class.getName()}));
        }
    }
    
    public String getOldAppCluster(String busiCenter) throws Exception {
        IServiceInvoke objIServiceInvoke = ServiceFactory.getServiceInvoke();
        if(objIServiceInvoke instanceof IServiceClientControlNew){
            IServiceClientControlNew objIServiceClientControlNew = (IServiceClientControlNew)objIServiceInvoke;
            // Same delegation pattern as getCurrentAppCluster, calling a different target method.
            return objIServiceClientControlNew.getOldAppCluster(busiCenter);
        } else{
            throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.mbean.standard.no_imp_interface",new String[]{IServiceClientControlNew.class.getName()}));
        }
    }
}
