/*
 * Immutable holder of a login's uid, token, timestamp and sign, kept as strings exactly as passed
 * in; SjyxSDK builds one from the login response and posts it with message code 1.
 */
package com.galneza.common;

/**
 * What the game receives after a login, as the server gave it.
 */
public class LoginMessageInfo {
    private final String uid;
    private final String token;
    private final String timestamp;
    private final String sign;

    public LoginMessageInfo(String uid, String token, String timestamp, String sign) {
        this.uid = uid;
        this.token = token;
        this.timestamp = timestamp;
        this.sign = sign;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
