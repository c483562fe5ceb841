/*
 * Receives the pre-limit warning and stop events carrying a TYPE_STOP_* reason from
 * GreenPlayHelper.
 */
package com.dordavex.rh.utils;

public interface PlayTimeListener {
	public void onTips();
	public void onStopPlay(int type);
}
