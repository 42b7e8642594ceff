package com.ai.appframe2.mongodb;

import java.security.MessageDigest;

/**
 * Hex MD5 of a string, used as the collection name of a custom-query BO.
 */
public class MD5Util {

    private MD5Util() {}

    public static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            sb.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
        }
        return sb.toString();
    }
}
