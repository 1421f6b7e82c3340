/*
 * Version constants; buildPrefix is the version name without its dots.
 */
package cn.jiguang.verifysdk.utils;

public class VersionInfo {
    public static final String version = "2.6.4";
    public static final String buildPrefix = "264";
    public static final String buildSuffix = "01";
}
