package com.galneza.remote.bean;

/**
 * The server's answer to a shared-account (cid) token: the account to log in with.
 */
public class TokenResponse {
    public String encryptToken;
    public String username;
    public String password;
}
