/*
 * String checks and the MD5 hex digest that keys SIM identifiers.
 */
package cn.jiguang.verifysdk.utils;

import java.security.MessageDigest;

public class StringUtil {

    /**
     * Only null and "" count as empty; " " does not.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes (32 characters); "" when the input is null.
     */
    public static String hash(String s) {
        if (s == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff widens each byte to 0..255 so it gives exactly two digits; for example,
                // byte -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
