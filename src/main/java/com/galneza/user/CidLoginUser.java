package com.galneza.user;

/**
 * A shared account that another game of the same account system left in the store. With a
 * password it logs in directly, else through the server's cid token.
 */
public class CidLoginUser {
    public String path;
    public String userName;
    public String psw;
    public String cid;
    public String cidToken;
    public long time;
}
