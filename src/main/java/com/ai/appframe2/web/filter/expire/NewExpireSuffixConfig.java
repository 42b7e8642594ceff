/*
 * Holds one suffix rule with its expire type and seconds.
 */
package com.ai.appframe2.web.filter.expire;

class NewExpireSuffixConfig {
    String suffix;
    int expireType;
    int expireSeconds;//in seconds
}
