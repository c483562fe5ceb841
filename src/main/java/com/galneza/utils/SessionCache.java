package com.galneza.utils;

/**
 * The logged-in session: the token that the server gave, until logout.
 */
public class SessionCache {
    private static SessionCache instance;
    private String token;

    public static synchronized SessionCache getInstance() {
        if (instance == null) {
            instance = new SessionCache();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void clear() {
        token = null;
    }
}
