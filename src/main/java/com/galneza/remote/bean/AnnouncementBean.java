package com.galneza.remote.bean;

/**
 * The server's announcement, shown after login.
 */
public class AnnouncementBean {
    private String content;

    public String getContent() {
        return content;
    }
}
