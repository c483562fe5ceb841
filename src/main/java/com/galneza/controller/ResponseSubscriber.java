/*
 * Subscriber for calls whose ResponseData body is not needed: results and completion are ignored,
 * and only errors are logged at debug level.
 */
package com.galneza.controller;

import com.galneza.remote.callback.ApiSubscriber;
import com.galneza.remote.callback.response.ApiResponse;
import com.galneza.remote.callback.response.ResponseData;
import com.galneza.utils.Logger;

class ResponseSubscriber extends ApiSubscriber<ResponseData> {
    final SjyxSDK sdk;

    ResponseSubscriber(SjyxSDK sdk, String method, String url) {
        super(method, url);
        this.sdk = sdk;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Logger.debug(e);
    }

    @Override
    public void onNext(ApiResponse<ResponseData> response) {
    }
}
