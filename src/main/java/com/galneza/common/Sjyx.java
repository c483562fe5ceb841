/*
 * Static front door for the game: each method forwards its arguments unchanged to the one SjyxSDK
 * instance, which is created on first use. The token that payment and setExtData send is the one
 * cached when a login's result arrives, so those calls depend on a finished login.
 */
package com.galneza.common;

import android.app.Activity;

import com.galneza.controller.SjyxSDK;
import com.galneza.pay.SjyxPaymentInfo;
import com.galneza.user.LoginInfo;

/**
 * The SDK's entry points for the game.
 */
public class Sjyx {

    public static void login(Activity activity, LoginInfo info, ApiListenerInfo listener) {
        SjyxSDK.getInstance().login(activity, info, listener);
    }

    public static void setUserListener(UserApiListenerInfo listener) {
        SjyxSDK.getInstance().setUserListener(listener);
    }

    /**
     * Replaces the listener that login set, since both share one field.
     */
    public static void payment(Activity activity, SjyxPaymentInfo info, ApiListenerInfo listener) {
        SjyxSDK.getInstance().payment(activity, info, listener);
    }

    public static void setExtData(Activity activity, String extra, String sceneID, String roleID, String roleName,
                                  String roleLevel, String zoneID, String zoneName, String balance, String VIP,
                                  String partyName, int roleCreateTime, int roleUpdateTime) {
        SjyxSDK.getInstance().setExtData(activity, extra, sceneID, roleID, roleName, roleLevel, zoneID, zoneName,
                balance, VIP, partyName, roleCreateTime, roleUpdateTime);
    }
}
