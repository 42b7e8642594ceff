/*
 * Holds one compiled URL pattern rule with expire type and seconds.
 */
package com.ai.appframe2.web.filter.expire;

import java.util.regex.Pattern;

class NewExpirePatternConfig {
    Pattern urlRegExp;
    int expireType;
    int expireSeconds;//in seconds
}
