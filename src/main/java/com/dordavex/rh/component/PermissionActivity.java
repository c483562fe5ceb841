/*
 * Transparent helper activity that makes sure the phone-state and external-storage permissions are
 * granted, then reports back through a static PermissionCallback. start stores the callback and
 * launches it; onCreate requests only the missing permissions or finishes at once if none are
 * missing. If any stay denied, a dialog offers the app settings page, and onRestart rechecks after
 * the user comes back. Each completion path calls onActivityResult or the callback directly and
 * then finish, which clears the callback.
 */
package com.dordavex.rh.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import com.dordavex.rh.ui.dialog.PermissionDialog;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class PermissionActivity extends Activity {
	private static final String INPUT_OPERATION_KEY = "KEY_INPUT_OPERATION";

	private static final int OP_REQUEST_PERMISSIONS = 1;

	private static final String REQUIRED_PERMISSIONS[] = {
			"android.permission.READ_PHONE_STATE",
			"android.permission.WRITE_EXTERNAL_STORAGE" };

	/**
	 * Static so that start can hand the callback to the instance it launches; finish resets it to
	 * null.
	 */
	private static PermissionCallback callback;

	private PermissionDialog dialog;

	/**
	 * Keeps the order of the input array; returns an empty list when everything is granted.
	 */
	private ArrayList<String> getDeniedPermissions(Activity activity, String[] permissions) {
		ArrayList<String> denied = new ArrayList<>();
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}

		return denied;
	}

	public static void start(Context context, PermissionCallback permissionCallback) {
		callback = permissionCallback;
		Intent intent = new Intent(context, PermissionActivity.class);
		intent.putExtra(PermissionActivity.INPUT_OPERATION_KEY, OP_REQUEST_PERMISSIONS);
		// NEW_TASK lets start be called with a non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	final boolean openAppSettings(Context context) {
		boolean ok = false;
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", context.getPackageName(), null);
			intent.setData(uri);
			context.startActivity(intent);
			ok = true;
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		// True only if startActivity returned without throwing.
		return ok;
	}

	@Override
	public void finish() {
		// Clearing the callback first means any later completion path finds it null and reports
		// nothing a second time.
		callback = null;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (callback != null) {
			callback.onFinished();
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		switch (getIntent().getIntExtra(
				PermissionActivity.INPUT_OPERATION_KEY, 0)) {
		// Without the operation extra the activity stays open and does nothing.
		default:
			return;

		case OP_REQUEST_PERMISSIONS:
			// With no callback to report to, for example after the process was recreated, the
			// activity just closes.
			if (callback == null) {
				finish();
				return;
			}
			ArrayList<String> denied = getDeniedPermissions(this,
					REQUIRED_PERMISSIONS);
			if (!denied.isEmpty()) {
				String[] permissions = new String[denied.size()];
				denied.toArray(permissions);
				requestPermissions(permissions, 1);
			} else {
				onActivityResult(0, 0, new Intent());
			}
			return;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the user cannot leave without going through the permission flow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Rechecks the permissions that were asked for rather than reading grantResults; if any is
		// still denied, the activity stays open with a dialog that is created once and reused.
		if (!getDeniedPermissions(this, permissions).isEmpty()) {
			if (dialog == null) {
				dialog = new PermissionDialog(this, new PermissionDialog.Listener() {
					@Override
					public void onConfirm() {
						openAppSettings(PermissionActivity.this);
					}
				});
			}
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		} else {
			if (callback != null) {
				callback.onFinished();
			}
			finish();
		}
	}

	protected void onRestart() {
		super.onRestart();
		// Runs when the user comes back from the settings page while the dialog is up; completes
		// only if all required permissions are now granted, otherwise the dialog stays.
		if (dialog != null && dialog.isShowing()) {
			ArrayList<String> denied = getDeniedPermissions(this,
					REQUIRED_PERMISSIONS);
			if (denied.isEmpty()) {
				onActivityResult(0, 0, new Intent());
			}
		}
	}
}
