package com.galneza.remote.callback;

import com.galneza.remote.callback.response.ApiResponse;
import com.galneza.utils.Logger;

import rx.Subscriber;

/**
 * Receives one answer of the server on the main thread: onNext on success, onError with the
 * server's reason otherwise.
 */
public abstract class ApiSubscriber<T> extends Subscriber<ApiResponse<T>> {
    protected final String method;
    protected final String url;

    public ApiSubscriber(String method, String url) {
        this.method = method;
        this.url = url;
    }

    @Override
    public void onStart() {
        Logger.debug(method + " " + url);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Logger.error(e);
    }
}
