/*
 * Lets the helper's Handler call moitor, which reposts this same runnable for the next check.
 */
package com.dordavex.rh.utils;

class MonitorRunnable implements Runnable {
	final GreenPlayHelper helper;
	MonitorRunnable(GreenPlayHelper helper) {
		super();
		this.helper = helper;
	}

	@Override
	public void run() {
		helper.moitor();
	}
}
