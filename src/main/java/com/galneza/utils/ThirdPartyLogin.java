package com.galneza.utils;

import android.app.Activity;
import android.widget.Toast;

import com.evnevia.dordavex.standin.SocialSignIn;
import com.galneza.controller.SjyxSDK;
import com.galneza.remote.ApiClient;
import com.galneza.remote.bean.LoginResponse;
import com.galneza.remote.callback.ApiSubscriber;
import com.galneza.remote.callback.response.ApiResponse;
import com.galneza.user.UserManager;

/**
 * QQ ("qq") and WeChat ("wx") login: the channel's sign-in gives an open id, which the server logs
 * in; the result reaches the game as a password login's does.
 */
public class ThirdPartyLogin {
    private final Activity activity;

    public ThirdPartyLogin(Activity activity) {
        this.activity = activity;
    }

    public void login(String channel, int appId, String appKey) {
        String openId = SocialSignIn.signIn(activity, channel, appId);
        ApiClient.getInstance().thirdLogin(channel, openId)
                .subscribe(new ApiSubscriber<LoginResponse>("POST", ApiClient.THIRD_LOGIN) {
                    @Override
                    public void onNext(ApiResponse<LoginResponse> response) {
                        // Kept without a password, so it is listed but never filled in.
                        UserManager.getInstance().saveUser(response.getData().username, "", response.getData().getUserId());
                        SjyxSDK.getInstance().send(49001, response);
                        activity.finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(activity, "登录失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
