/*
 * Dispatches a request to an action method by reflection. process takes the action class from the
 * single path segment in the path info (getClassInstance) and the method from the "action"
 * parameter or the action's default (getMethodName). An unknown class, an unknown method or a
 * failure while choosing the method routes to ErrorAction.error404. exeMethod then calls the
 * public method that takes (HttpServletRequest, HttpServletResponse), sets the center info from
 * request parameters for the call and clears it afterwards, and reports timing to ActionMonitor
 * when monitoring is enabled. Failures go to the action's own error method if it names one;
 * otherwise they are logged and rethrown.
 */
package com.ai.appframe2.web.action;

import com.ai.appframe2.complex.center.CenterFactory;
import com.ai.appframe2.complex.mbean.standard.action.ActionMonitor;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @class desc This process is the action of the core processor
 */
public class RequestProcessor {
    private transient static Log log =
        LogFactory.getLog(RequestProcessor.class);
    private static final String DEFAULT_VIEW = "view";
    public static final String ACTION = "action";
    /**
     * Parameter list every action method must declare. exeMethod looks methods up by this exact
     * signature, so a method with the right name but other parameters is not found.
     */
    protected Class[] types = new Class[] {
        HttpServletRequest.class, HttpServletResponse.class
    };

    public RequestProcessor() {
        super();
    }

    /**
         * @param request HttpServletRequest
         * @param response HttpServletResponse
         * @throws Exception
         */
    public void process(HttpServletRequest request,
                        HttpServletResponse response) throws Exception {
        long start = System.currentTimeMillis();
        String className = null;
        String methodName = null;
        try {
            BaseAction action = getClassInstance(request); //根据访问路径，转换为具体访问的类
            className = action.getClass().getName();
            start = System.currentTimeMillis();
            try{
                methodName = getMethodName(action, request); //根据请求的参数得到具体访问指定类中的哪一个方法
                // getMethodName returns "error404" when the class has no public method of the
                // requested name, and that method lives on ErrorAction, so the action instance is
                // swapped here.
                if("error404".equals(methodName)){
                    Class cls =
                        Class.forName("com.ai.appframe2.web.action.ErrorAction");
                    action =(BaseAction) cls.getDeclaredConstructor().newInstance();
                }
            }catch(Exception ex){
                // getMethodName throws when neither the action parameter nor the default action
                // gives a non-blank name. That failure is also treated as a 404.
                methodName = "error404"; //获取方法名失败时按404错误交给ErrorAction处理
                 Class cls =
                     Class.forName("com.ai.appframe2.web.action.ErrorAction");
                 action =(BaseAction) cls.getDeclaredConstructor().newInstance();
            }
            // When getClassInstance already fell back to ErrorAction because the class was missing
            // or was not an action, the requested method name is replaced so error404 is what runs
            // on it.
            if(!(action instanceof ErrorAction)){
                if (StringUtils.isBlank(methodName) ||
                                       StringUtils.isEmpty(methodName)) {
                   throw new Exception("方法名为空!");
               }
            }else{
                methodName = "error404";
            }
            exeMethod(action, methodName, request, response); //通过反射调用指定方法
        } catch (Exception ex) {
            // log the request URI
            log.error(AppframeLocaleFactory.getResource("com.ai.appframe2.web.action.RequestProcessor.req_error", new String[]{ request.getRequestURI()}));
            // Exceptions from class resolution are not turned into 404 handling. They reach this
            // catch, are logged with the request URI and then propagate to the caller.
            throw ex;
        }
    }

    /**
         * @param action BaseAction
         * @param pMethodName
         * @param request HttpServletRequest
         * @param response HttpServletResponse
         * @throws Exception
         */
    protected void exeMethod(BaseAction action, String pMethodName,
                             HttpServletRequest request,
                             HttpServletResponse response)
        throws Exception {

        // Stays 0 when monitoring is off. Durations are only reported when ActionMonitor is
        // enabled, and in that case this holds the real start time.
        long startTime = 0;
        try {
            if (ActionMonitor.isEnable()) {
                startTime = System.currentTimeMillis();
            }

            if (log.isDebugEnabled()) {
                log.debug(AppframeLocaleFactory.getResource("com.ai.appframe2.web.action.RequestProcessor.begin", new String[]{ pMethodName}));
            }

            Object[] args = new Object[] {
                request, response
            };
            Method method = action.getClass().getMethod(pMethodName, types);
            String centerType = request.getParameter("CenterType");
            String centerValue = request.getParameter("CenterValue");
            // Both parameters must be non-blank to select a center. Otherwise setCenterInfoEmpty
            // is called before the invocation.
            if (!StringUtils.isBlank(centerType) &&
                !StringUtils.isBlank(centerValue)) {
                CenterFactory.setCenterInfoByTypeAndValue(centerType,
                    centerValue);
            } else {
                CenterFactory.setCenterInfoEmpty();
            }
            // An exception thrown by the action method arrives wrapped in
            // InvocationTargetException and is handled by the catch below in the same way as a
            // lookup failure.
            method.invoke(action, args);

            if (log.isDebugEnabled()) {
                log.debug(AppframeLocaleFactory.getResource("com.ai.appframe2.web.action.RequestProcessor.end", new String[]{ pMethodName}));
            }
            if (ActionMonitor.isEnable()) {
                ActionMonitor.actionInvoke(action.getClass().getName(), pMethodName,
                                           System.currentTimeMillis() -
                                           startTime, true);
            }
        } catch (Exception ex) {
            if (ActionMonitor.isEnable()) {
                ActionMonitor.actionInvoke(action.getClass().getName(), pMethodName,
                                           System.currentTimeMillis() -
                                           startTime, false);
            }
            // A non-blank error action name is resolved as another public (request, response)
            // method on the same action and is called with the same arguments. The original
            // exception is then not rethrown, and an exception from the error method itself
            // propagates.
            String errorAction = action.getErrorAction();
            if (errorAction != null && !errorAction.trim().equalsIgnoreCase("")) {
                Object[] args = new Object[] {
                    request, response
                };
                Method method = action.getClass().getMethod(errorAction, types);
                method.invoke(action, args);
            } else {
                log.error(AppframeLocaleFactory.getResource("com.ai.appframe2.web.action.RequestProcessor.action_error"),
                          ex);
                throw ex;
            }
        }finally{
            //增加一次访问后将中心信息清空的功能
            if(CenterFactory.isSetCenterInfo()){
                CenterFactory.setCenterInfoEmpty();
            }
        }
    }

    /**
         * @param request HttpServletRequest
         * @return BaseAction
         * @throws Exception
         */
    protected BaseAction getClassInstance(HttpServletRequest request) throws
        Exception {
        // The path info is expected to be a single segment naming the action class, e.g.
        // "/com.demo.OrderAction".
        String requestUrl = request.getPathInfo();
        if (!StringUtils.isEmpty(requestUrl) && !StringUtils.isBlank(requestUrl)){
            // split drops empty tokens, so "/com.demo.OrderAction" and "/com.demo.OrderAction/"
            // both yield one element, while "/so/test" yields two and is rejected.
            String[] detailUrl = StringUtils.split(requestUrl, '/');
            if (detailUrl.length != 1) {
                String msg =
                    AppframeLocaleFactory.getResource("com.ai.appframe2.web.action.module_error");
                throw new Exception(msg+":http://localhost:8080/business/so/test?action=save");
            }
            String className = detailUrl[0];
            if (!StringUtils.isEmpty(className) &&
                !StringUtils.isBlank(className)) {
                if (log.isDebugEnabled()) {
                    log.debug(AppframeLocaleFactory.getResource("com.ai.appframe2.web.action.RequestProcessor.class", new String[]{ className}));
                }

                if (StringUtils.isBlank(className) ||
                    StringUtils.isEmpty(className)) {
                    String msg =
                        AppframeLocaleFactory.getResource("com.ai.appframe2.web.action.empty_class_name");
                    throw new Exception(msg + "!");
                }
                Class cls = null;
                try {
                    // The class is loaded without running its static initializers, using this
                    // class's loader.
                    cls = Class.forName(className, false, RequestProcessor.class.getClassLoader());
                    if (!BaseAction.class.isAssignableFrom(cls)) {
                        // Thrown so that a class which is not a BaseAction takes the same
                        // ErrorAction fallback as a missing class.
                        throw new ClassNotFoundException(className);
                    }
                } catch (ClassNotFoundException ex) { //如果此类不存在或不是Action那么将该类指定为ErrorAction处理404错误
                    cls =
                            Class.forName("com.ai.appframe2.web.action.ErrorAction");
                }
                // A new action instance is created for each request through the no-argument
                // constructor.
                return (BaseAction) cls.getDeclaredConstructor().newInstance();
            } else {
                String msg =
                    AppframeLocaleFactory.getResource("com.ai.appframe2.web.action.no_class_name");
                throw new Exception(msg + "!");
            }
        } else {
            String msg =
                AppframeLocaleFactory.getResource("com.ai.appframe2.web.action.param_error");
            throw new Exception(msg);
        }
    }

    /**
         * @param action BaseAction
         * @param request HttpServletRequest
         * @return String
         * @throws Exception
         */
    protected String getMethodName(BaseAction action,
                                   HttpServletRequest request) throws
        Exception {
    // A present but empty "action" parameter is not null, so it does not fall back to the default
    // action and fails the blank check below.
    String methodName=request.getParameter(RequestProcessor.ACTION);
    if(methodName==null){
        methodName=action.getDefaultAction();
    }
    if (log.isDebugEnabled()) {
        log.debug(AppframeLocaleFactory.getResource("com.ai.appframe2.web.action.RequestProcessor.method", new String[]{ methodName}));
    }
    if (StringUtils.isEmpty(methodName) || StringUtils.isBlank(methodName)) {
        String msg =
            AppframeLocaleFactory.getResource("com.ai.appframe2.web.action.empty_param",
                                              new String[] {
                                              RequestProcessor.ACTION,
                                              RequestProcessor.ACTION});
        throw new Exception(msg );
    }
    //判断指定的方法是否在action中存在如果不存在那么将其指定为404错误访问ErrorAction
    Method[] methods = action.getClass().getMethods();
    for (Method method : methods) {
      if(method.getName().equals(methodName)){
          return methodName;
      }
    }
    return "error404";
    }
    
    /**
     * Standalone check of the split used in getClassInstance. For the sample it prints "so" and
     * "test?save=sds", showing that a query string stays attached to the last segment.
     */
    public static void main(String[] args) {
    	String str="/so/test?save=sds";
    	String[] ss = StringUtils.split(str, '/');
		for (int i = 0; i < ss.length; i++) {
			String string = ss[i];
			System.out.println(string);
		}
	}
}
