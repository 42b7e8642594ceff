/*
 * Reads per-logger settings from AIConfigManager, using the logger name as the config kind, and
 * returns them as typed values with defaults. Lookups go through two caches on the singleton.
 * PROP_MAP keeps the whole item map per logger, and CONF_MAP keeps each resolved value under
 * loggerName_cfgName. getCfg fills both caches on first use. setLoggerEnabled writes straight into
 * CONF_MAP and so overrides the configured value until it is cleared.
 */
package com.ai.appframe2.complex.logger.config;

import com.ai.appframe2.common.AIConfigManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoggerConfig {
    private static transient Log logging = LogFactory.getLog(LoggerConfig.class);

    /**
     * 本地文件写入
     */
    public static final Integer WRITE_FILE = 1;
    /**
     * 数据库写入
     */
    public static final Integer WRITE_DB = 2;

    private static final String CFG_LOG_ENABLE = "LOG_ENABLE";
    private static final String CFG_LOG_PATH = "LOG_PATH";
    private static final String CFG_WRITE_TYPE = "LOG_WRITE_TYPE";
    private static final String CFG_WRITE_INTERVAL = "LOG_WRITE_INTERVAL";
    private static final String LOG_SAMPLE_RATIO = "LOG_SAMPLE_RATIO";
    /**
     * 自定义日志写入实现
     */
    private static final String LOG_WRITER_IMPL = "LOG_WRITER_IMPL";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LoggerConfig INSTANCE = null;
    /**
     * 日志配置缓存
     */
    private Map PROP_MAP = Collections.synchronizedMap(new HashMap());
    /**
     * 日志解析结果缓存
     */
    private Map CONF_MAP = Collections.synchronizedMap(new HashMap());


    private LoggerConfig() {
    }

    public static LoggerConfig getInstance() {
        if (INSTANCE == null) {
            synchronized (LoggerConfig.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LoggerConfig();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 该日志是否记录
     *
     * @param loggerName
     * @return
     */
    public boolean isLoggerEnabled(String loggerName) {
        String cfg = getCfg(loggerName, CFG_LOG_ENABLE);
        // A missing or blank value gives false. Any text other than "true", in any letter case,
        // also gives false.
        return StringUtils.isBlank(cfg)?Boolean.FALSE:Boolean.valueOf(cfg);
    }

    public void setLoggerEnabled(String loggerName, Boolean enabled) {
        String key = getKey(loggerName, CFG_LOG_ENABLE);
        // Passing null stores null, which getCfg treats as a cache miss, so the next read goes
        // back to the configuration.
        CONF_MAP.put(key, enabled == null ? null : enabled.toString());
    }

    /**
     * 获取日志写入方式,默认写数据库
     *
     * @param loggerName
     * @return
     */
    public int getLogWriteType(String loggerName) {
        String cfg = getCfg(loggerName, CFG_WRITE_TYPE);
        // A missing value defaults to WRITE_DB (2), and text that is not an integer throws
        // NumberFormatException. For example, "1" matches WRITE_FILE, and then LOG_PATH must be
        // set or the call throws.
        int type = cfg == null ? WRITE_DB : Integer.valueOf(cfg);
        //按照本地文件写入,需要配置文件路径
        if (WRITE_FILE.equals(type)) {
            if (getLogPath(loggerName) == null) {
                throw new RuntimeException("以文件方式写日志必须配置LOG_PATH!");
            }
        }

        return type;
    }

    /**
     * 获取日志写入的时间间隔
     *
     * @param loggerName
     * @return
     */
    public int getLogWriteInterval(String loggerName) {
        String interval = getCfg(loggerName, CFG_WRITE_INTERVAL);
        // For example, "30" gives 30, "2.5" is parsed as a Float and gives 2, and a missing or
        // non-numeric value gives -1.
        return (NumberUtils.isNumber(interval) ? NumberUtils.createNumber(interval).intValue() : -1);
    }

    /**
     * 获取文件日志文件存放路径
     *
     * @param loggerName
     * @return
     */
    public String getLogPath(String loggerName) {
        return getCfg(loggerName, CFG_LOG_PATH);
    }

    /**
     * 获取该日志类型采样率
     *
     * @param loggerName
     * @return
     */
    public Float getSampleRatio(String loggerName) {
        String cfg = getCfg(loggerName, LOG_SAMPLE_RATIO);
        // For example, "0.1" gives 0.1f, and a missing or non-numeric value gives 1.0f, so every
        // entry is sampled.
        return (NumberUtils.isNumber(cfg)) ? Float.valueOf(cfg) : 1.0f;
    }

    /**
     * 获取该日志类型的自定义写入实现,不配置则采用系统指定writer
     *
     * @param loggerName
     * @return
     */
    public String getCustomWriterImpl(String loggerName) {
        return getCfg(loggerName, LOG_WRITER_IMPL);
    }

    /**
     * 获取配置值
     *
     * @param loggerName
     * @return
     */
    public String getCfg(String loggerName, String cfgName) {
        String key = getKey(loggerName, cfgName);
        String value = (String) CONF_MAP.get(key);
        // A missing setting is cached as null and so counts as a miss again on every call. The
        // item map itself still comes from PROP_MAP, without going back to the configuration each
        // time.
        if (value == null) {
            HashMap properties = getPropertiesMap(loggerName);
            value = properties == null ? null : (String) properties.get(cfgName);
            CONF_MAP.put(key, value);
        }
        return value;
    }

    private HashMap getPropertiesMap(String loggerName) {
        //读取失败时返回null
        HashMap properties = null;
        try {
            properties = (HashMap) PROP_MAP.get(loggerName);
            if (properties == null) {
                // If this throws, the error is logged, null is returned and nothing is cached, so
                // a later call tries again.
                properties = AIConfigManager.getConfigItemsByKind(loggerName);
                PROP_MAP.put(loggerName, properties);
            }
        } catch (Exception ex) {
            if (logging.isErrorEnabled()) {
                logging.error("读取'" + loggerName + "'日志配置失败", ex);
            }
        }
        return properties;
    }

    private String getKey(String loggerName, String configName) {
        // For example, "EJB" and "LOG_ENABLE" give "EJB_LOG_ENABLE".
        return loggerName + "_" + configName;
    }
}
