/*
 * Receives the result of a float config request and passes each response to its FloatPointManager,
 * which stores and applies it; errors are only logged and completion does nothing.
 */
package com.galneza.module.point;

import com.galneza.remote.bean.FloatConfig;
import com.galneza.remote.callback.ApiSubscriber;
import com.galneza.remote.callback.response.ApiResponse;
import com.galneza.utils.Logger;

class ConfigSubscriber extends ApiSubscriber<FloatConfig> {

    final FloatPointManager owner;

    ConfigSubscriber(FloatPointManager floatPointManager, String method, String url) {
        // The method and url strings are handed straight to ApiSubscriber.
        super(method, url);
        owner = floatPointManager;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable throwable) {
        Logger.error(throwable);
    }

    @Override
    public void onNext(ApiResponse<FloatConfig> floatConfigApiResponse) {
        owner.applyResponse(floatConfigApiResponse);
    }
}
