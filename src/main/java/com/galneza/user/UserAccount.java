package com.galneza.user;

/**
 * A saved account. One without a password (a QQ or WeChat account) is kept but not filled in.
 */
public class UserAccount {
    public String username;
    public String password;
    public String userId;
    boolean newRegister;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getLoginName() {
        return username;
    }

    public void setNewRegister(boolean newRegister) {
        this.newRegister = newRegister;
    }
}
