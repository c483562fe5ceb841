package com.evnevia.dordavex.standin;

import android.app.Activity;

/**
 * Stand-in for the QQ and WeChat sign-in SDKs (sign-in services, not rebuilt here): the user is
 * taken as signed in at once, and the answer is the channel's open id for this app.
 */
public class SocialSignIn {

    public static String signIn(Activity activity, String channel, int appId) {
        return "openid_" + channel + "_" + appId;
    }
}
