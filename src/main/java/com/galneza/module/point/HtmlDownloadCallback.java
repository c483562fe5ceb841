/*
 * OkHttp callback for the user-center html package download. A successful body goes to the
 * manager's saveFileAsync, keyed by the request url and with a null temp path.
 */
package com.galneza.module.point;

import com.galneza.utils.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Hands a downloaded html package to the manager, to be checked and unzipped.
 */
class HtmlDownloadCallback implements Callback {
    final FloatPointManager owner;
    final String url;

    HtmlDownloadCallback(FloatPointManager owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failed download is only logged, and nothing retries it here.
        Logger.error(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            owner.saveFileAsync(url, response.body(), null);
        } else {
            // A non-2xx answer is closed here because nothing reads its body.
            response.close();
        }
    }
}
