/*
 * Keeps a reference to a GreenPlayHelper and does nothing when run.
 */
package com.dordavex.rh.utils;

class IdleRunnable implements Runnable {
	final GreenPlayHelper helper;
	IdleRunnable(GreenPlayHelper helper) {
		super();
		this.helper = helper;
	}

	@Override
	public void run() {
	}

}
