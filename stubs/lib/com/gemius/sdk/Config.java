// Plain stand-in for the Gemius SDK, which no registry serves: keeps the app's name and version.
package com.gemius.sdk;

public final class Config {

    private static String sAppInfo;

    private Config() {
    }

    public static void setAppInfo(String name, String version) {
        sAppInfo = name + "/" + version;
    }

    public static String getAppInfo() {
        return sAppInfo;
    }

    public static void enableCookies() {
    }
}
