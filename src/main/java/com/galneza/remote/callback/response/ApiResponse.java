package com.galneza.remote.callback.response;

/**
 * The server's envelope: code 0 and data, or another code and the reason in msg.
 */
public class ApiResponse<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
