/*
 * Handles the stop dialog's button: it closes the dialog and, when the helper's context is an
 * Activity, sends a LOGOUT action, finishes that Activity and exits the process.
 */
package com.dordavex.rh.utils;

import android.app.Activity;
import android.content.DialogInterface;

import com.dordavex.rh.SdkManager;

class LogoutClickListener implements DialogInterface.OnClickListener {
	final PlayTimeDialogCallback owner;
	LogoutClickListener(PlayTimeDialogCallback owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (owner.helper.context instanceof Activity) {
			SdkManager.getInstance().sendAction((Activity) owner.helper.context,
					"LOGOUT");
			((Activity) owner.helper.context).finish();
			System.exit( 0 );
		}
	}
}
