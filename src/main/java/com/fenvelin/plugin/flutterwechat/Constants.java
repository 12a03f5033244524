/*
 * Static, process-wide values; appId is read when building broadcast action names.
 */
package com.fenvelin.plugin.flutterwechat;

public class Constants {
    public static boolean isRegisted;
    public static String appId;
}
