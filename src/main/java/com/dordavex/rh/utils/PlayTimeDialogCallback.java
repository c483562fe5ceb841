/*
 * Turns monitor events into user-facing results: tips are only forwarded to the helper's
 * outCallback, while stop events show a non-cancelable dialog whose button logs out, then are
 * forwarded too.
 */
package com.dordavex.rh.utils;

import android.app.AlertDialog;
import android.text.TextUtils;

class PlayTimeDialogCallback implements PlayTimeListener {
	final GreenPlayHelper helper;
	PlayTimeDialogCallback(GreenPlayHelper helper) {
		super();
		this.helper = helper;
	}

	@Override
	public void onTips() {
		if(helper.outCallback!=null)
			helper.outCallback.onTips();
	}

	@Override
	public void onStopPlay(int type) {
		String tips = "";
		if(type==GreenPlayHelper.TYPE_STOP_BETWEEN){
			tips = GreenPlayHelper.timeLimitTips;
		}else if(type==GreenPlayHelper.TYPE_STOP_DURING){
			tips = GreenPlayHelper.timeDurationTips;
		}else if(type == GreenPlayHelper.TYPE_STOP_DURING_GUEST){
			tips = GreenPlayHelper.timeDurationTipsByGuest;
		}

		// An unrecognised type leaves tips empty, so no dialog appears but outCallback still
		// receives the event.
		if(!TextUtils.isEmpty(tips)){
			// Dismiss a dialog left from an earlier tick, so repeated stop events replace it
			// instead of stacking.
			if(helper.alertDialog != null  && helper.alertDialog.isShowing()){
				helper.alertDialog.dismiss();
				Logger.info("timeDialog dismiss");

			}
			helper.alertDialog = new AlertDialog.Builder(helper.context).
					setTitle("").
					setMessage(tips).
					setPositiveButton("", new LogoutClickListener(this)).create();

			// Back and outside taps cannot close it; only the button, which logs out.
			helper.alertDialog.setCancelable(false);

			helper.alertDialog.show();

		}
		if(helper.outCallback!=null)
			helper.outCallback.onStopPlay(type);
	}

}
