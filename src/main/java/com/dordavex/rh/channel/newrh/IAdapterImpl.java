/*
 * Connects the game's IAdapter calls to the MiCommplatform singleton and turns its asynchronous
 * callbacks back into the game's listener objects. Login keeps the returned account and session,
 * setGameRoleInfo caches the role (which getGameRoleInfo returns) and submits it, and pay builds a
 * MiBuyInfo from the payment and the role passed in. switchUser calls the listener stored by
 * setLogoutLisenter, so that setter has to run first. init reports success without contacting the
 * platform, and of the lifecycle hooks only onCreate and onDestroy forward to it.
 */
package com.dordavex.rh.channel.newrh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dordavex.rh.adapter.IAdapter;
import com.dordavex.rh.entity.GameRoleInfo;
import com.dordavex.rh.entity.RHUserInfo;
import com.galneza.common.ApiListenerInfo;
import com.galneza.common.ExitListener;
import com.galneza.common.InitListener;
import com.galneza.common.UserApiListenerInfo;
import com.galneza.pay.SjyxPaymentInfo;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class IAdapterImpl implements IAdapter {
	
	/**
	 * Last role passed to setGameRoleInfo; stays null until that call and is only read back by
	 * getGameRoleInfo, not by pay.
	 */
	GameRoleInfo info=null;
	public static MiAppInfo appInfo;
	MiAccountInfo accountInfo;
	String session;
	UserApiListenerInfo rhLogoutLisenter=null;

	@Override
	public void login(final Activity activity, final ApiListenerInfo listener) {
		Log.i("blend", "login");
		// The result arrives later in finishLoginProcess, so login returns before the listener is
		// told anything.
		MiCommplatform.getInstance().miLogin(activity,
				new OnLoginProcessListener() {
					@Override
					public void finishLoginProcess(int code,
							MiAccountInfo account) {
						switch (code) {
						// Only code 0 counts as success; the session id becomes the token and the
						// numeric uid is turned into a string by concatenating it with "".
						case 0:
							accountInfo = account;
							session = account.getSessionId();
							RHUserInfo loginMessage = new RHUserInfo();

							loginMessage.setMessage("登录成功");
							loginMessage.setResult(true);
							loginMessage.setToken(session);
							loginMessage.setUid(account.getUid() + "");
							loginMessage.setUserName(account.getNikename());
							listener.onSuccess(loginMessage);
							break;
						// Any other code is also reported through listener.onSuccess, with result
						// false and the code appended to the message, so callers must check the
						// result flag rather than which method was called.
						default:
							RHUserInfo failMessage = new RHUserInfo();
							failMessage.setMessage("登录失败：" + code);
							failMessage.setResult(false);
							listener.onSuccess(failMessage);
							break;
						}
						;
					}
				});

	}

	@Override
	public void setLogoutLisenter(UserApiListenerInfo lisenter) {
		Log.i("blend", "setLogoutLisenter"); 
		this.rhLogoutLisenter=lisenter;
		
		
	}

	@Override
	public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo) {
		Log.i("blend", "setGameRoleInfo");
		this.info=gameRoleInfo;
		
		// Zone id and name fill both the server and the zone fields of the platform's RoleData.
		RoleData data = new RoleData();
		data.setLevel(gameRoleInfo.getRoleLevel());
		data.setRoleId(gameRoleInfo.getRoleId());
		data.setRoleName(gameRoleInfo.getRoleName());
		data.setServerId(gameRoleInfo.getZoneId());
		data.setServerName(gameRoleInfo.getZoneName());
		data.setZoneId(gameRoleInfo.getZoneId());
		data.setZoneName(gameRoleInfo.getZoneName());
		MiCommplatform.getInstance().submitRoleData(activity, data); 
	}
	
	@Override
	public GameRoleInfo getGameRoleInfo() {
		return info;
	}

	@Override
	public boolean loginResult(int arg0, String arg1, JSONObject arg2) {
		return false;
	}

	@Override
	public void init(Activity activity, String appid, JSONObject params,
			HashMap<String, Object> anotherparams, InitListener listener) {
		Log.i("blend","jw init");
		listener.Success("success");
	}

	@Override
	public boolean exit(final Activity activity, ExitListener exitListener) {
		Log.i("blend", "exit");
		MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
			@Override
			public void onExit(int errorCode) {
				Log.e("errorCode===", errorCode + "");
				// Only error code 10001 finishes the activity and ends the process; any other code
				// leaves the app running.
				if (errorCode == 10001) {
					activity.finish();
					System.exit(0);
				}
			}
		});
		return true;
	}

	@Override
	public void onApplicationInit(Context arg0) {
		Log.i("blend", "onApplicationInit");
	}

	@Override
	public void applicationDestroy(Context arg0) {
		Log.i("blend", "applicationDestroy");

	}

	@Override
	public boolean startWelcomanie(Activity arg0) {
		Log.i("blend", "startWelcomanie");
		return true;
	}

	@Override
	public void pay(final Activity activity, JSONObject params,
			final SjyxPaymentInfo pm, final GameRoleInfo info,
			final ApiListenerInfo listener) {
		Log.i("blend", "pay");
		// The order is built and submitted on the UI thread, so pay may be called from any thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MiBuyInfo miBuyInfo = new MiBuyInfo();
				miBuyInfo.setCpOrderId(pm.getBillNo());// 订单号
				miBuyInfo.setCpUserInfo("cpUserInfo" + pm.getBillNo());// 用户信息
				// The amount string must be a plain decimal integer, for example "600" becomes
				// 600; anything else makes Integer.parseInt throw inside the Runnable.
				miBuyInfo.setAmount(Integer.parseInt(pm.getAmount()));// 设置价格、
				// Role details for the extra info come from the info argument, not the cached role
				// field, and every value is put in as a string.
				Bundle mBundle = new Bundle();
				mBundle.putString("balance", info.getBalance());
				mBundle.putString("vip", info.getVip());
				mBundle.putString("lv", info.getRoleLevel());
				mBundle.putString("partyName", info.getPartyName());
				mBundle.putString("roleName", info.getRoleName());
				mBundle.putString("roleId", info.getRoleId());
				mBundle.putString("serverName", info.getZoneName());
				miBuyInfo.setExtraInfo(mBundle); // 设置用户信息扩展字段
				Log.i("kk", "充值开始");
				MiCommplatform.getInstance().miUniPay(activity, miBuyInfo,
						new OnPayProcessListener() {
							@Override
							public void finishPayProcess(int code) {
								Log.i("kk", "充值 finishPayProcess code is "
										+ code);

								// With only a default branch, every pay result code, success or
								// not, is reported the same way as onSuccess("close"); the code
								// appears only in the log.
								switch (code) {
								default:
									listener.onSuccess("close");
									break;
								}
							}
						});
			}

		});

	}

	/**
	 * The getInitMap, getLoginMap and getPayMap hooks all hand their map back unchanged.
	 */
	@Override
	public HashMap<String, Object> getInitMap(HashMap<String, Object> arg0) {
		return arg0;
	}

	@Override
	public HashMap<String, Object> getLoginMap(HashMap<String, Object> arg0) {
		return arg0;
	}

	@Override
	public HashMap<String, Object> getPayMap(HashMap<String, Object> arg0) {
		return arg0;
	}

	@Override
	public void onNewIntent(Intent data) {
		Log.i("blend", "onNewIntent");
	}

	@Override
	public void onActivityResult(Activity arg0, int arg1, int arg2, Intent arg3) {
		Log.i("blend", "onActivityResult");
	}

	@Override
	public void switchUser(Activity activity,String msg) {

		// Forwards the message to the logout listener registered earlier; nothing else is reset
		// here.
		rhLogoutLisenter.onLogout(msg);
		
	}

	/**
	 * lifecycle
	 */

	@Override
	public void onCreate(Activity activity) {
		Log.i("blend", "onApplicationCreate");
		MiCommplatform.getInstance().onMainActivityCreate(activity);

	}

	@Override
	public void onStart(Activity activity) {
		Log.i("blend", "onStart");
	}

	@Override
	public void onResume(Activity activity) {
		Log.i("blend", "onResume");
	}

	@Override
	public void onPause(Activity activity) {
		Log.i("blend", "onPause");
	}

	@Override
	public void onStop(Activity activity) {
		Log.i("blend", "onStop");
	}

	@Override
	public void onDestroy(Activity activity) {
		Log.i("blend", "onDestroy");
		MiCommplatform.getInstance().onMainActivityDestory();
	}

	@Override
	public void onRestart(Activity activity) {
		Log.i("blend", "onRestart");
	}

}
