/*
 * Subscriber for String-bodied calls that only logs: the response at debug level and the error
 * message at info level; completion does nothing.
 */
package com.galneza.controller;

import com.galneza.remote.callback.ApiSubscriber;
import com.galneza.remote.callback.response.ApiResponse;
import com.galneza.utils.Logger;

final class StringResponseSubscriber extends ApiSubscriber<String> {
    StringResponseSubscriber(String method, String url) {
        super(method, url);
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        Logger.info(e.getMessage());
    }

    @Override
    public void onNext(ApiResponse<String> response) {
        Logger.debug(response);
    }
}
