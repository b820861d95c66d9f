package com.melriren.core;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Hands each Timer tick to the handler, so the work runs on the handler's thread rather than the
 * Timer thread.
 */
public class JNITimerTask extends TimerTask {
	
	private Handler mHandler;
	
	public JNITimerTask(Handler handler){
		mHandler = handler;
	}

	@Override
	public void run() {
		// Sends an empty message whose what value is 1049; the receiving handler must test for
		// that value.
		mHandler.sendEmptyMessage(1049);
	}

}
