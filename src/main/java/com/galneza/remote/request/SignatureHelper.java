package com.galneza.remote.request;

import android.app.Activity;

import com.galneza.utils.HashUtils;

import java.util.HashMap;

/**
 * Signs a request: md5 of app id, token and time with the app key.
 */
public class SignatureHelper {

    public static HashMap<String, String> buildParams(Activity activity, String token, int appId, String appKey) {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", String.valueOf(appId));
        params.put("token", token);
        params.put("time", time);
        params.put("package", activity.getPackageName());
        params.put("sign", HashUtils.md5(appId + token + time + appKey));
        return params;
    }
}
