/*
 * Holds one exact-match rule with its expire type and seconds.
 */
package com.ai.appframe2.web.filter.expire;

class NewExpireEqConfig {
    String eq;
    int expireType;
    int expireSeconds;//in seconds
}
