/*
 * Adds caching headers to responses whose path matches configured rules. init reads the
 * "HttpExpireConfig" config items and sorts each key into one of three rule kinds: a suffix rule
 * ("*.js"), an exact-path rule ("/index.html") or a wildcard pattern (anything else). Each rule's
 * value is either like "A3600" (seconds after the request) or like "M3600" (seconds after the
 * file's last modification). doFilter strips the context path from the request URI, then tries
 * suffix rules, exact rules and patterns in that order, stopping at the first match, and sets
 * Expires plus Cache-Control: Private when a time was computed. Rules are applied only when init
 * built at least one.
 */
package com.ai.appframe2.web.filter.expire;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NewExpireResponseHeaderFilter implements Filter {
    private static transient Log log = LogFactory.getLog(NewExpireResponseHeaderFilter.class);
    /**
     * Static, and taken from the first filtered request, so every instance of the filter uses the
     * context path of whichever request came first.
     */
    private static String CONTEXT_PATH = null;
    private NewExpireSuffixConfig[] suffixConfig = null;// 存储后缀过滤的配置结构
    private NewExpireEqConfig[] eqConfig = null;// 存储等于过滤的配置结构
    private NewExpirePatternConfig[] patternConfig = null;// 存储模式匹配的配置结构

    /**
     * Set only at the end of an init that built at least one rule. While it is false, doFilter
     * adds no headers and never reads the rule arrays.
     */
    private boolean isPorcess = false;// 是否处理此过滤器开关


    private final static int EXPIRE_TYPE_ACCESS = 1;//从请求起算
    private final static int EXPIRE_TYPE_MODIFY = 2;//从最后一次修改起算

    private static final String ON_OFF_SWITCH = "EXPIRE_ON_OFF_SWITCH";
    private static final String SWITCH_ON = "ON";
    private static final String SWITCH_OFF = "OFF";

    /**
     * 过滤请求并设置过期响应头
     * @param req ServletRequest
     * @param res ServletResponse
     * @param chain FilterChain
     */

    public void doFilter(ServletRequest req, ServletResponse res,
                         FilterChain chain) throws
            IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;

        String requestURI = request.getRequestURI();// 请求地址
        // -1 means no rule produced a time, and the header block below requires a positive value.
        long timeMillis = -1;
        if (isPorcess) {
            try {
                if (CONTEXT_PATH == null) {
                    CONTEXT_PATH = request.getContextPath();
                }
                String path = "";
                
                try {
					// Example: with context path "/app", the URI "/app/js/main.js" becomes
					// "/js/main.js", which is the string all three rule kinds are tested against.
					path = StringUtils.substring(requestURI, CONTEXT_PATH.length());// 所需判断地址
					
                } catch (Exception e) {
                    log.error(AppframeLocaleFactory.getResource("com.ai.appframe2.web.filter.expire.ExpireResponseHeaderFilter.cache_call_error", new String[]{ requestURI, CONTEXT_PATH}), e);
                    e.printStackTrace();
                    // If the path cannot be derived, the request continues down the chain without
                    // cache headers.
                    chain.doFilter(req, res);
                    return;
                }

                // 匹配顺序：后缀、等于、模式
                // 1.后缀判断
                boolean isOk = false;
                if (!isOk) {
                    for (int i = 0; i < suffixConfig.length; i++) {
                        // A plain endsWith, so the suffix ".js" built from "*.js" also matches a
                        // path such as "/lib/app.min.js".
                        if (path.endsWith(suffixConfig[i].suffix)) {
                            isOk = true;
                            if (suffixConfig[i].expireType == EXPIRE_TYPE_ACCESS) {
                                Calendar cal = new GregorianCalendar();
                                cal.setTimeInMillis(System.currentTimeMillis());   
                                // Example: a rule "A3600" on a request at time T gives T plus 3600
                                // seconds, one hour after the request.
                                cal.add(Calendar.SECOND,suffixConfig[i].expireSeconds);
                                timeMillis = cal.getTimeInMillis();
                                break;
                            } else if (suffixConfig[i].expireType == EXPIRE_TYPE_MODIFY) {
                                Calendar cal = new GregorianCalendar();
                                // For "M" rules the time is based on the real file behind the
                                // servlet path. When that file cannot be found, the current time
                                // is used instead, so the rule then behaves like an "A" rule.
                                File f = getRequestURLAbsoluteFile(request);
                                if(f != null && f.exists()){
                                    cal.setTimeInMillis(f.lastModified());
                                }else{
                                    cal.setTimeInMillis(System.currentTimeMillis());
                                }
                                cal.add(Calendar.SECOND,suffixConfig[i].expireSeconds);
                                timeMillis = cal.getTimeInMillis();
                            }
                            // The first matching suffix ends the search. If its type is neither
                            // access nor modify, no time is set and isOk still skips the later
                            // stages, so the response gets no headers.
                            break;
                        }
                    }
                }

                // 2.等于判断
                if (!isOk) {
                    for (int i = 0; i < eqConfig.length; i++) {
                        // Exact rules compare the whole context-relative path, case-sensitively,
                        // and it carries no query string because getRequestURI excludes it.
                        if (path.equals(eqConfig[i].eq)) {
                            isOk = true;
                            if (eqConfig[i].expireType == EXPIRE_TYPE_ACCESS) {
                                Calendar cal = new GregorianCalendar();
                                cal.setTimeInMillis(System.currentTimeMillis());   
                                cal.add(Calendar.SECOND,eqConfig[i].expireSeconds);
                                timeMillis = cal.getTimeInMillis();
                                break;
                            } else if (eqConfig[i].expireType == EXPIRE_TYPE_MODIFY) {
                                Calendar cal = new GregorianCalendar();
                                File f = getRequestURLAbsoluteFile(request);
                                if(f != null && f.exists()){
                                    cal.setTimeInMillis(f.lastModified());
                                }else{
                                    cal.setTimeInMillis(System.currentTimeMillis());
                                }
                                cal.add(Calendar.SECOND,eqConfig[i].expireSeconds);
                                timeMillis = cal.getTimeInMillis();
                            }
                            break;
                        }
                    }
                }

                // 3.模式匹配
                if (!isOk) {
                    for (int i = 0; i < patternConfig.length; i++) {
                        // matches() requires the whole path to fit the pattern built by
                        // tranformUrl2RegExp. This is the last stage, so no flag is needed after
                        // it.
                        if (patternConfig[i].urlRegExp.matcher(path).matches()) {
                            if (patternConfig[i].expireType == EXPIRE_TYPE_ACCESS) {
                                Calendar cal = new GregorianCalendar();
                                cal.setTimeInMillis(System.currentTimeMillis());   
                                cal.add(Calendar.SECOND,patternConfig[i].expireSeconds);
                                timeMillis = cal.getTimeInMillis();
                                break;
                            } else if (patternConfig[i].expireType == EXPIRE_TYPE_MODIFY) {
                                Calendar cal = new GregorianCalendar();
                                File f = getRequestURLAbsoluteFile(request);
                                if(f != null && f.exists()){
                                    cal.setTimeInMillis(f.lastModified());
                                }else{
                                    cal.setTimeInMillis(System.currentTimeMillis());
                                }
                                cal.add(Calendar.SECOND,patternConfig[i].expireSeconds);
                                timeMillis = cal.getTimeInMillis();
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Any exception during matching is swallowed above, so whatever happened there, the
        // headers depend only on the final timeMillis and the request still goes down the chain.
        HttpServletResponse response = (HttpServletResponse) res;
        //设置HTTP相应头部
		if (timeMillis > 0) {
			// "Private" allows the browser to cache the response but not shared caches. addHeader
			// appends rather than replaces, so a Cache-Control header set elsewhere stays
			// alongside it.
			response.addHeader("Cache-Control", "Private");
			// addDateHeader formats the millisecond value as an HTTP date.
			response.addDateHeader("Expires", timeMillis);
			if (log.isDebugEnabled()) {
				log.debug(AppframeLocaleFactory.getResource(
						"com.ai.appframe2.web.filter.expire.ExpireResponseHeaderFilter.head", 
						new String[] { requestURI, String.valueOf(timeMillis)}));
			}
		}
	
        // The headers are added before the chain runs, while the response is not yet committed.
        chain.doFilter(req, res);
    }

    /**
     * 初始化过滤器
     * @param filterConfig FilterConfig
     */
    public void init(FilterConfig filterConfig) {
        // Any exception here is logged and leaves isPorcess false, so the filter then passes every
        // request through unchanged.
        try {
            //从字典中获得配置项列表
            HashMap map = AIConfigManager.getConfigItemsByKind(
                    "HttpExpireConfig");
            //查询出总开关判断后，如果是OFF状态直接返回。
            if(SWITCH_OFF.equalsIgnoreCase((String)map.get(ON_OFF_SWITCH))){
                return;
            }
            List suffixList = new ArrayList();
            List eqList = new ArrayList();
            List paraList = new ArrayList();
            //遍历此字典Map拿出值
            Set configSet = map.keySet();
            Iterator iter = configSet.iterator();

            // paraName:固定请求地址,paraValue：过期信息
            while (iter.hasNext()) {
                String paraName = (String) iter.next();
                String paraValue = ((String) map.get(paraName)).trim();
        		
                // The switch entry sits in the same map as the rules and must not be parsed as
                // one.
                if(ON_OFF_SWITCH.equalsIgnoreCase(paraName)){
                    continue;
                }
                try {//过期信息为空或非数字时跳过此项，其余规则照常生效
                    // Checks the part after the type letter, e.g. "3600" of "A3600". An empty
                    // value, a lone "A", or a value like "Aabc" is logged, and only that entry is
                    // skipped.
                    Integer.parseInt(StringUtils.substring(paraValue,1));
                } catch (NumberFormatException ex) {
                    log.error(AppframeLocaleFactory.getResource("com.ai.appframe2.web.filter.expire.ExpireResponseHeaderFilter.init") + ":" + paraName, ex);
                    continue;
                }
                if (paraName.startsWith("*.")) {//判断是否是过滤的后缀
                    NewExpireSuffixConfig config = new NewExpireSuffixConfig();
                    // "*.js" becomes ".js"; the replace acts on every "*." in the key.
                    config.suffix = StringUtils.replace(paraName.trim(),"*.",".");

                    // A first letter other than A or M still adds the rule, with expireType and
                    // expireSeconds left at their initial values.
                    if(paraValue.charAt(0) == 'A'){//判断第一个字符是否为A
                        config.expireType = EXPIRE_TYPE_ACCESS;//如果是A则设置为从请求起算的方式
                        config.expireSeconds = Integer.parseInt(StringUtils.substring(paraValue,1));
                    }else if(paraValue.charAt(0) == 'M'){//判断第一个字符是否为M
                        config.expireType = EXPIRE_TYPE_MODIFY;//如果是M则设置为从最后修改起算的方式
                        config.expireSeconds = Integer.parseInt(StringUtils.substring(paraValue,1));
                    }
                    suffixList.add(config);
                } else if (paraName.startsWith("/")) {//判断是否是过滤的等于
                    NewExpireEqConfig config = new NewExpireEqConfig();
                    // Exact keys start with "/" and are compared against the context-relative
                    // path.
                    config.eq = paraName.trim();
                    if(paraValue.charAt(0) == 'A'){
                        config.expireType = EXPIRE_TYPE_ACCESS;//如果是A则设置为从请求起算的方式
                        config.expireSeconds = Integer.parseInt(StringUtils.substring(paraValue,1));
                    }else if(paraValue.charAt(0) == 'M'){
                        config.expireType = EXPIRE_TYPE_MODIFY;//如果是M则设置为从最后修改起算的方式
                        config.expireSeconds = Integer.parseInt(StringUtils.substring(paraValue,1));
                    }
                    eqList.add(config);

                } else {//判断是否是过滤的表达式
                    NewExpirePatternConfig patternConf = new NewExpirePatternConfig();
                    patternConf.urlRegExp = tranformUrl2RegExp(paraName);
                    if(paraValue.charAt(0) == 'A'){
                        patternConf.expireType = EXPIRE_TYPE_ACCESS;//如果是A则设置为从请求起算的方式
                        patternConf.expireSeconds = Integer.parseInt(StringUtils.substring(paraValue,1));
                    }else if(paraValue.charAt(0) == 'M'){
                        patternConf.expireType = EXPIRE_TYPE_MODIFY;//如果是M则设置为从最后修改起算的方式
                        patternConf.expireSeconds = Integer.parseInt(StringUtils.substring(paraValue,1));
                    }
                    paraList.add(patternConf);
                }

            }//end of while
            // Within each array the order follows the map's key iteration order, which decides
            // which rule wins when two rules of the same kind match one path.
            suffixConfig = (NewExpireSuffixConfig[]) suffixList.toArray(new NewExpireSuffixConfig[0]);
            eqConfig = (NewExpireEqConfig[]) eqList.toArray(new NewExpireEqConfig[0]);
            patternConfig = (NewExpirePatternConfig[]) paraList.toArray(new NewExpirePatternConfig[0]);
            //判断是否有需要处理的过滤规则
            if(suffixConfig.length > 0 || eqConfig.length > 0 || patternConfig.length>0){
                isPorcess = true;
            }

            if (log.isDebugEnabled())
                log.debug(AppframeLocaleFactory.getResource("com.ai.appframe2.web.filter.expire.ExpireResponseHeaderFilter.finish"));
        } catch (Exception ex) {
            log.error(AppframeLocaleFactory.getResource("com.ai.appframe2.web.filter.expire.ExpireResponseHeaderFilter.init"), ex);
        }
    }

    public void destroy() {
        // Returns early when init did not build the arrays; otherwise it drops every rule
        // reference.
        if (patternConfig == null)
            return;
        for (int i = 0; i < suffixConfig.length; i++) {
            suffixConfig[i] = null;
        }
        suffixConfig = null;
        for (int i = 0; i < eqConfig.length; i++) {
            eqConfig[i] = null;
        }
        eqConfig = null;
        for (int i = 0; i < patternConfig.length; i++) {
            patternConfig[i] = null;
        }
        patternConfig = null;
        if (log.isDebugEnabled())
            log.debug(AppframeLocaleFactory.getResource("com.ai.appframe2.web.filter.expire.ExpireResponseHeaderFilter.destory"));
    }

    /**
     * 将url转换成正规表达式
     * @param pStr String
     * @return Pattern
     */

    private Pattern tranformUrl2RegExp(String pStr) {
        String tmp = StringUtils.replace(pStr, "*", ".*");
        // With matches(), a trailing \b requires the path to end in a letter, digit or underscore,
        // so "/js/.*\b" matches "/js/a.js" but not "/js/".
        tmp = tmp + "\\b";
        return Pattern.compile(tmp);
    }

    private File getRequestURLAbsoluteFile(HttpServletRequest request) {
       File rtn = null;
    try{
      // getRealPath may return null for content that is not on disk. The File constructor then
      // throws, and the catch leads to a null return.
      rtn = new File(request.getSession().getServletContext().getRealPath(request.getServletPath()));
    }catch(Exception ex){
        log.error("Error:", ex);
    }
    return rtn;
    }
}
