package com.galneza.remote.callback.response;

/**
 * Data of an answer that carries nothing but its success.
 */
public class ResponseData {
}
