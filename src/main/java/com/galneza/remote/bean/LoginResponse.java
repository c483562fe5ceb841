package com.galneza.remote.bean;

/**
 * The server's answer to a login, with the popups that the account should see.
 */
public class LoginResponse {
    public String userId;
    public String username;
    public String uid;
    public String token;
    public String timestamp;
    public String sign;
    public AnnouncementBean notice;
    public String remindText;
    public boolean bindMobile;
    public boolean bindIdCard;
    public boolean security;
    public boolean setPassword;

    public String getUserId() {
        return userId;
    }
}
