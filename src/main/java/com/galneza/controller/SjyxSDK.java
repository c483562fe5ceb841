/*
 * Runs the SDK's login and payment flow for one game. login stores the game's listener and app
 * keys, waits for permissions, fetches the server's init config into AppConfig and opens the login
 * page. A login's result then posts the login data and any popups the server asks for as numbered
 * messages. Results are handed on through send, which queues a Message on a main-looper handler,
 * so they are delivered on the UI thread in the order they were posted. The static listeners and
 * the current activity are shared state that later calls overwrite.
 */
package com.galneza.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dordavex.rh.component.PermissionActivity;
import com.galneza.common.ApiListenerInfo;
import com.galneza.common.LoginMessageInfo;
import com.galneza.common.UserApiListenerInfo;
import com.galneza.component.UserActicity;
import com.galneza.config.AppConfig;
import com.galneza.module.permission.PermissionModule;
import com.galneza.module.point.FloatPointManager;
import com.galneza.pay.SjyxPaymentInfo;
import com.galneza.remote.ApiClient;
import com.galneza.remote.bean.LoginResponse;
import com.galneza.remote.callback.ApiSubscriber;
import com.galneza.remote.callback.response.ApiResponse;
import com.galneza.user.LoginInfo;
import com.galneza.user.UserManager;
import com.galneza.utils.AccountPrefs;
import com.galneza.utils.SessionCache;

import java.util.HashMap;

/**
 * The SDK behind Sjyx: keeps the game's listeners and activity, and hands results and popups to
 * its SdkMessageHandler on the main looper.
 */
public class SjyxSDK {
    /**
     * Static and shared by login and payment: whichever ran last receives the results posted
     * afterwards.
     */
    static ApiListenerInfo apiListener;
    static UserApiListenerInfo logoutListener;
    static ApiListenerInfo eventListener;

    private static SjyxSDK instance;

    final PopupQueue popupQueue = new PopupQueue();
    Activity activity;
    /**
     * Bound to the main looper, so send may be called from network callback threads while delivery
     * stays on the UI thread.
     */
    private final Handler handler = new SdkMessageHandler(this, Looper.getMainLooper());
    private boolean floatRegistered;

    /**
     * Lazily creates the single instance; the lock keeps two threads from each creating one.
     */
    public static synchronized SjyxSDK getInstance() {
        if (instance == null) {
            instance = new SjyxSDK();
        }
        return instance;
    }

    public void send(int what, Object obj) {
        handler.obtainMessage(what, obj).sendToTarget();
    }

    /**
     * Permissions first; then the init config, and the login page.
     */
    public void login(Activity activity, final LoginInfo info, ApiListenerInfo listener) {
        apiListener = listener;
        this.activity = activity;
        AppConfig.appId = info.getAppid();
        AppConfig.appKey = info.getAppkey();
        UserManager.getInstance().init(activity);
        // init runs only from proceed, once the permission step hands control back; no config
        // request is sent before that.
        PermissionActivity.start(activity, new PermissionRequestCallback(this, new PermissionModule() {
            @Override
            public void proceed() {
                init(info);
            }
        }));
    }

    private void init(final LoginInfo info) {
        ApiClient.getInstance().init(info).subscribe(new ApiSubscriber<AppConfig.InitInfo>("POST", ApiClient.INIT) {
            @Override
            public void onNext(ApiResponse<AppConfig.InitInfo> response) {
                applyInitConfig(response.getData());
                // Without this guard, a second login on the same instance would register the
                // lifecycle callbacks and load the float asset again.
                if (!floatRegistered) {
                    FloatPointManager.getInstance().registerLifecycle(activity.getApplication());
                    FloatPointManager.getInstance().loadAssetFloat(activity);
                    floatRegistered = true;
                }
                activity.startActivity(UserActicity.getCreateIntent(activity, "login").putExtra("sj_login_info", info));
            }
        });
    }

    private void applyInitConfig(AppConfig.InitInfo info) {
        AppConfig.initInfo = info;
        AppConfig.requestKey = info.requestKey;
        AppConfig.mobileBindMode = info.mobileBindMode;
        AppConfig.thirdLoginTypes = info.thirdLoginTypes;
        AppConfig.protocolConfig = info.protocolConfig;
        AppConfig.agreementUrl = info.agreementUrl;
        AppConfig.privacyUrl = info.privacyUrl;
        AppConfig.heziConfig = info.heziConfig;
        // The daily popup caps are written to the account preferences file under fixed keys; each
        // init overwrites both.
        AccountPrefs prefs = new AccountPrefs(activity);
        prefs.putInt("account_file_name", "pupuptime_mobile", info.popupTimesMobile);
        prefs.putInt("account_file_name", "pupuptime_idcard", info.popupTimesIdcard);
    }

    /**
     * A login's result (49001): the game's listener gets it, the float config is fetched, and the
     * popups that the server asks for are queued.
     */
    void onNetResult(ApiResponse<LoginResponse> response) {
        LoginResponse data = response.getData();
        // The token is cached before any message is posted, so payment and setExtData called after
        // this read the new session.
        SessionCache.getInstance().setToken(data.token);
        send(1, new LoginMessageInfo(data.uid, data.token, data.timestamp, data.sign));
        FloatPointManager.getInstance().fetchFloatConfig(data.token);
        if (data.notice != null) {
            send(491001, data.notice);
        }
        if (!TextUtils.isEmpty(data.remindText)) {
            send(491002, data.remindText);
        }
        // Mobile and ID card binding share code 491003 and differ only in the type passed; when
        // both are asked for, the mobile one is posted first.
        if (data.bindMobile) {
            send(491003, PopupQueue.ID_TYPE_MOBILE);
        }
        if (data.bindIdCard) {
            send(491003, PopupQueue.ID_TYPE_IDCARD);
        }
        if (data.security) {
            send(491004, null);
        }
        if (data.setPassword) {
            send(491005, null);
        }
        // Posted on every result and always last, after whichever popup messages the flags added.
        send(491006, null);
    }

    public void setUserListener(UserApiListenerInfo listener) {
        logoutListener = listener;
    }

    /**
     * The order goes to the server; its billing answer reaches the listener (code 2).
     */
    public void payment(Activity activity, SjyxPaymentInfo info, ApiListenerInfo listener) {
        apiListener = listener;
        this.activity = activity;
        // Sends the token cached by onNetResult; the billing answer is passed on as code 2 without
        // being examined.
        ApiClient.getInstance().pay(SessionCache.getInstance().getToken(), info)
                .subscribe(new ApiSubscriber<String>("POST", ApiClient.PAY) {
                    @Override
                    public void onNext(ApiResponse<String> response) {
                        send(2, response.getData());
                    }
                });
    }

    public void setExtData(Activity activity, String extra, String sceneID, String roleID, String roleName,
                           String roleLevel, String zoneID, String zoneName, String balance, String VIP,
                           String partyName, int roleCreateTime, int roleUpdateTime) {
        HashMap<String, Object> role = new HashMap<>();
        role.put("token", SessionCache.getInstance().getToken());
        role.put("extra", extra);
        role.put("sceneID", sceneID);
        role.put("roleID", roleID);
        role.put("roleName", roleName);
        role.put("roleLevel", roleLevel);
        role.put("zoneID", zoneID);
        role.put("zoneName", zoneName);
        role.put("balance", balance);
        role.put("VIP", VIP);
        role.put("partyName", partyName);
        // The two times go in as boxed Integers while every other value is a String.
        role.put("roleCreateTime", roleCreateTime);
        role.put("roleUpdateTime", roleUpdateTime);
        ApiClient.getInstance().setExtData(role).subscribe(new ResponseSubscriber(this, "POST", ApiClient.ROLE));
    }

    /**
     * Drops the SDK's pending messages of the session that is left.
     */
    void stopGuestDealy() {
        // A null token makes the handler drop every pending message and callback, including popup
        // messages queued but not yet delivered.
        handler.removeCallbacksAndMessages(null);
    }
}
