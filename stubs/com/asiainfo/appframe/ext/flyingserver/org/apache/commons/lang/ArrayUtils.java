/*
 * Stand-in for the maker's relocated copy of commons-lang (flyingserver):
 * every call is handed to commons-lang 2.6.
 */
package com.asiainfo.appframe.ext.flyingserver.org.apache.commons.lang;

public class ArrayUtils extends org.apache.commons.lang.ArrayUtils {
}
