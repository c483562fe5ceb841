/*
 * Main-thread handler that turns SDK message codes into listener callbacks and popup queue
 * entries. Codes 1 and 2 pass the object to the static API listener. Code 3 runs logout handling,
 * 49001 hands an API response to the SDK, and 491007 feeds the event listener. Codes 491001 to
 * 491006 enqueue the matching popup type under the current user's login name. Exceptions that
 * leave a branch are printed by the outer catch; the two inner catches drop theirs.
 */
package com.galneza.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galneza.config.AppConfig;
import com.galneza.remote.bean.AnnouncementBean;
import com.galneza.remote.callback.response.ApiResponse;
import com.galneza.user.UserManager;
import com.galneza.utils.Logger;
import com.galneza.utils.SessionCache;

class SdkMessageHandler extends Handler {

    final SjyxSDK sdk;

    SdkMessageHandler(SjyxSDK sdk, Looper l) {
        super(l);
        this.sdk = sdk;
    }

    @Override
    public void handleMessage(Message msg) {
        try {

            switch (msg.what) {
                case 1:
                    // Listeners are static fields on SjyxSDK, so whichever listener was set last
                    // receives every result.
                    if (SjyxSDK.apiListener != null) {
                        SjyxSDK.apiListener.onSuccess(msg.obj);
                    } else {
                        Logger.error("listener is null");
                    }
                    return;
                case 3:
                    // errors in this branch are ignored without logging
                    try {
                        // The logout flag and session are cleared before the listener runs, and
                        // popups are closed last. An exception in the listener therefore skips the
                        // dismissal.
                        AppConfig.isLogout = true;
                        SessionCache.getInstance().clear();
                        this.sdk.stopGuestDealy();
                        if (SjyxSDK.logoutListener != null) {
                            SjyxSDK.logoutListener.onLogout(msg.obj);
                        } else {
                            Logger.error("listener is null");
                        }
                        // The queue may be null here. The dismissal itself is posted, so it runs
                        // after this message finishes.
                        if (this.sdk.popupQueue != null) {
                            this.sdk.popupQueue.dismissAllDialogs();
                        }
                    } catch (Exception ignored) {
                    }
                    return;
                case 2:
                    // errors in this branch are ignored without logging
                    try {
                        // Same as code 1 except that a listener exception is swallowed instead of
                        // reaching the outer catch.
                        if (SjyxSDK.apiListener != null) {
                            SjyxSDK.apiListener.onSuccess(msg.obj);
                        } else {
                            Logger.error("listener is null");
                        }
                    } catch (Exception ignored) {
                    }
                    return;
                case 49001:
                    // Payloads that are not an ApiResponse are ignored.
                    if (msg.obj instanceof ApiResponse) {
                        sdk.onNetResult((ApiResponse)msg.obj);
                    }
                    return;
                case 491001:
                    // Only announcement payloads are queued. An exception from the current-user
                    // lookup or from enqueue goes to the outer catch, and the popup is not queued.
                    if (msg.obj instanceof AnnouncementBean) {
                        sdk.popupQueue.enqueue(this.sdk.activity, UserManager.getInstance().getCurrentUser().getLoginName(), PopupQueue.TYPE_NOTICE_DIALOG, msg.obj);
                    }
                    return;
                case 491002:
                    // The payload is passed as is; PopupQueue shows it only if it is a String.
                    this.sdk.popupQueue.enqueue(this.sdk.activity, UserManager.getInstance().getCurrentUser().getLoginName(), PopupQueue.TYPE_TEXT_DIALOG, msg.obj);
                    return;
                case 491003:
                    // The payload is expected to be the Integer id type: 1 for mobile, 2 for id
                    // card.
                    sdk.popupQueue.enqueue(this.sdk.activity, UserManager.getInstance().getCurrentUser().getLoginName(), PopupQueue.TYPE_OPTION_DIALOG, msg.obj);
                    return;
                case 491006:
                    // showPrivacyDialog ignores the payload; only the stored is_show_private flag
                    // decides.
                    sdk.popupQueue.enqueue(this.sdk.activity, UserManager.getInstance().getCurrentUser().getLoginName(), PopupQueue.TYPE_PRIVACY_DIALOG, msg.obj);
                    return;
                case 491007:
                    if (SjyxSDK.eventListener != null) {
                        SjyxSDK.eventListener.onSuccess(msg.obj);
                    }
                    return;
                case 491004:
                    sdk.popupQueue.enqueue(this.sdk.activity, UserManager.getInstance().getCurrentUser().getLoginName(), PopupQueue.TYPE_SECURITY_DIALOG, msg.obj);
                    return;
                case 491005:
                    // The payload's Integer id type selects the reminder's daily counter.
                    sdk.popupQueue.enqueue(this.sdk.activity, UserManager.getInstance().getCurrentUser().getLoginName(), PopupQueue.TYPE_REMINDER_DIALOG, msg.obj);
                    return;
                // Unknown codes are ignored.
                default:
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
