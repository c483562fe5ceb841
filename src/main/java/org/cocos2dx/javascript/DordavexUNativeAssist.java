/*
 * Connects a Cocos2d-x JavaScript game to a native login and payment SDK. Static entry points take
 * JSON strings, parse them on the Android UI thread and pass the fields to Sjyx calls. Results go
 * back to the game as JavaScript strings run on the GL thread through
 * Cocos2dxJavascriptJavaBridge. One lazily created instance holds the shared state: a weak
 * reference to the AppActivity and the parsed SDK parameter JSON. setAppActivity must run before
 * any entry point, because each entry point dereferences getAppActivity() directly.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.galneza.common.ApiListenerInfo;
import com.galneza.common.LoginMessageInfo;
import com.galneza.common.Sjyx;
import com.galneza.common.UserApiListenerInfo;
import com.galneza.pay.SjyxPaymentInfo;
import com.galneza.user.LoginInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class DordavexUNativeAssist {
    /**
     * Set only by getSDKParams. It stays null until that runs, and it becomes null again if the
     * stream text is not valid JSON.
     */
    private JSONObject SDKParamsJson;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile DordavexUNativeAssist singleton;
    /**
     * Weak, so this long-lived singleton does not keep the activity alive. get() can therefore
     * return null after the activity is collected.
     */
    private WeakReference<AppActivity> appActivityWeakRef;


    private DordavexUNativeAssist() {}

    /**
     * The unsynchronized check skips the lock once the instance exists. The second check, inside
     * the lock, stops two threads that both saw null from creating two instances.
     */
    public static DordavexUNativeAssist getInstance() {
        if (singleton == null) {
            synchronized (DordavexUNativeAssist.class) {
                if (singleton == null) {
                    singleton = new DordavexUNativeAssist();
                }
            }
        }
        return singleton;
    }

    public void setAppActivity(AppActivity activity) {
        appActivityWeakRef = new WeakReference<>(activity);
    }

    /**
     * Returns null if setAppActivity was never called or if the activity has been collected.
     */
    public AppActivity getAppActivity() {
        AppActivity activity = null;
        if (appActivityWeakRef != null) {
            activity = appActivityWeakRef.get();
        }
        return activity;
    }

    public JSONObject getParamsJson() {
        return SDKParamsJson;
    }

    /**
     * Expects JSON with an int "appID" and a string "appKey". Parsing and the SDK call are posted
     * to the UI thread, so this method returns before login starts.
     */
    public static void dordavexLogin(final String info){
 
        DordavexUNativeAssist.getInstance().getAppActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject json=null;
                try {
                    json = new JSONObject(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {

                    // A missing key or a wrong type throws JSONException, which is caught below,
                    // so Sjyx.login is never reached.
                    int appid = json.getInt("appID");
                    String appkey = json.getString("appKey");

                    LoginInfo login = new LoginInfo();
                    login.setAppid(appid);
                    login.setAppkey(appkey);
                    // Every login sends the same fixed values: an empty agent, server id "001" and
                    // landscape orientation.
                    login.setAgent("");
                    login.setServer_id("001");
                    login.setOritation("landscape");
                    System.out.print("login------");
                    // 登陆
                    Sjyx.login(DordavexUNativeAssist.getInstance().getAppActivity(), login, new ApiListenerInfo(){
                        @Override
                        public void onSuccess(Object obj) {
                            super.onSuccess(obj);
                            System.out.print("login_success0");
                            // A null result is dropped, so the game gets no login callback in that
                            // case.
                            if(null!=obj) {
                                // 登录成功回调
                                DordavexUNativeAssist.getInstance().onDordavexLoginSucess(obj);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The obj passed in must be a LoginMessageInfo. The cast inside the runnable fails on the GL
     * thread for any other type.
     */
    protected void onDordavexLoginSucess(final Object obj){
        System.out.print("login_success");
        // Switches to the GL thread, so evalString runs on the thread that runs the game's script.
        DordavexUNativeAssist.getInstance().getAppActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Each value is wrapped in single quotes and followed by a comma, and the last one
                // closes the call. For example, timestamp 17, uid u1, sign s and token t give
                // u49AndroidLoginCallback('17','u1','s','t').
                final String time = "'"+((LoginMessageInfo) obj).getTimestamp()+"',";
                final String uid = "'"+((LoginMessageInfo) obj).getUid()+"',";
                final String sign = "'" + ((LoginMessageInfo) obj).getSign()+"',";
                final String token = "'" + ((LoginMessageInfo) obj).getToken()+"')";
                Cocos2dxJavascriptJavaBridge.evalString("javascript:U49AndroidAPI.u49AndroidLoginCallback(" + time + uid + sign + token);
            }
        });
    }

    /**
     * Only registers a listener and does not log out by itself. When the SDK later reports a
     * logout, the game's u49AndroidRelogin runs on the GL thread.
     */
    public void dordavexLoginOut(){
        Sjyx.setUserListener(new UserApiListenerInfo() {
            @Override
            public void onLogout(Object obj) {
                System.out.print("-------loginout");
                DordavexUNativeAssist.getInstance().getAppActivity().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("javascript:U49AndroidAPI.u49AndroidRelogin()");
                    }
                });
            }
        });
    }

    /**
     * Reads the whole stream as UTF-8 and joins the lines with no separator, because readLine
     * strips line breaks, then parses the result as one JSON object. If reading fails partway,
     * whatever text was read so far is still parsed.
     */
    public void getSDKParams(InputStream is){

            StringBuilder paramsBuilder = new StringBuilder();
            try {
                BufferedReader bf = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                String line;
                while((line=bf.readLine())!=null){
                    paramsBuilder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            JSONObject json=null;
            try {
                json = new JSONObject(paramsBuilder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Overwrites any earlier value, with null if parsing failed.
            SDKParamsJson = json;
    }


    //支付
    public static void dordavexPayment(final String info) {

        // Expects the lower-case keys appid (int), productname, appkey, amount, billno, extinfo,
        // productid, rolename, serverid and roleid. These differ in case from login's "appID" and
        // "appKey". Any missing key skips the payment call.
        DordavexUNativeAssist.getInstance().getAppActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                try {
                    json = new JSONObject(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // 解析参数
                    int appid = json.getInt("appid");
                    String productname = json.getString("productname");
                    String appkey = json.getString("appkey");
                    String amount = json.getString("amount");
                    String billno = json.getString("billno");
                    String extrainfo = json.getString("extinfo");
                    String productId = json.getString("productid");
                    String rolename = json.getString("rolename");
                    String serverid = json.getString("serverid");
                    String roleid = json.getString("roleid");

                    // Only the fields parsed above come from the game. Level is fixed at "0",
                    // gameuid, uid and gameMoney are empty, and multiple is 1.
                    SjyxPaymentInfo payInfo = new SjyxPaymentInfo();
                    payInfo.setAppId(appid);// 四九接入的appid
                    payInfo.setAppKey(appkey);// 四九接入的appkey
                    payInfo.setServerId(serverid);// 区服id
                    payInfo.setRolename(rolename);// 角色名称
                    payInfo.setLevel("0");// 角色等级
                    payInfo.setRoleid(roleid);// 角色id
                    payInfo.setGameuid("");
                    payInfo.setProductname(productname);// 商品名称
                    payInfo.setAmount(amount);// 充值金额
                    payInfo.setBillNo(billno);// 游戏订单号
                    payInfo.setExtraInfo(extrainfo);// 游戏透传参数
                    payInfo.setUid("");
                    payInfo.setMultiple(1);// 游戏的货币兑换比例
                    payInfo.setGameMoney("");// 游戏货币
                    payInfo.setProductId(productId);// 商品id
                    Sjyx.payment(DordavexUNativeAssist.getInstance().getAppActivity(), payInfo, new ApiListenerInfo() {
                        @Override
                        public void onSuccess(Object obj) {
                            super.onSuccess(obj);
                            // The success result is only logged, and nothing is sent back to
                            // JavaScript.
                            if(null!=obj){
                                Log.i("kk","支付界面关闭"+obj.toString());
                            }

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Expects string fields sceneID, roleID, roleName, roleLevel, zoneID, zoneName, balance, VIP
     * and partyName, plus int fields roleCreateTime and roleUpdateTime. All of them must be
     * present, or setExtData is not called.
     */
    public static void dordavexSetExtData(final String info){

        DordavexUNativeAssist.getInstance().getAppActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                try {
                    json = new JSONObject(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // 场景id
                    String sceneID = json.getString("sceneID");
                    // 角色信息
                    String roleID = json.getString("roleID");

                    String roleName = json.getString("roleName");
                    String roleLevel = json.getString("roleLevel");
                    String zoneID = json.getString("zoneID");
                    String zoneName = json.getString("zoneName");
                    String balance = json.getString("balance");
                    String VIP = json.getString("VIP");
                    String partyName = json.getString("partyName");
                    int roleCreateTime = json.getInt("roleCreateTime");
                    int roleUpdateTime = json.getInt("roleUpdateTime");

                    // The argument after the activity is always an empty string. The remaining
                    // values follow the order in which they were read.
                    Sjyx.setExtData(
                            DordavexUNativeAssist.getInstance().getAppActivity(),
                            "",
                            sceneID,
                            roleID,
                            roleName,
                            roleLevel,
                            zoneID,
                            zoneName,
                            balance,
                            VIP,
                            partyName,
                            roleCreateTime,
                            roleUpdateTime);
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }
}
