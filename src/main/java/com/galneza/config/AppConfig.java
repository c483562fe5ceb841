package com.galneza.config;

import com.galneza.remote.bean.FloatConfig;

/**
 * The SDK's settings: the server address, the game's app id and key, and what the server's init
 * and float configs say.
 */
public class AppConfig {
    /** Base URL of the SDK's server, ending in "/". */
    public static String serverUrl;

    public static int appId;
    public static String appKey;
    public static String requestKey;
    public static String EncryptToken;

    public static InitInfo initInfo;
    public static int mobileBindMode;
    public static int thirdLoginTypes;
    public static ProtocolConfig protocolConfig;
    public static String agreementUrl;
    public static String privacyUrl;
    public static HeziConfig heziConfig;
    public static FloatConfig floatConfig;

    public static boolean isLogout;
    public static boolean cidLogin;
    public static boolean thirdLoginEnabled;
    public static boolean thirdLoginPending;
    public static boolean autoLogin;

    /**
     * The server's init config.
     */
    public static class InitInfo {
        public VerifyConfig verifyConfig;
        public String requestKey;
        public int mobileBindMode;
        public int thirdLoginTypes;
        public ProtocolConfig protocolConfig;
        public String agreementUrl;
        public String privacyUrl;
        public HeziConfig heziConfig;
        /** Daily caps of the bind popups; 0 is no limit. */
        public int popupTimesMobile;
        public int popupTimesIdcard;
    }

    public static class VerifyConfig {
        public boolean idCardRequired;
    }

    public static class ProtocolConfig {
        public String mustRead;
    }

    public static class HeziConfig {
        public boolean enabled;
    }
}
