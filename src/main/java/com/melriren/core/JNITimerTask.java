/*
 * A TimerTask that, on each run, posts an empty CSM_JNI_TIMER message to the given handler, so the
 * tick is handled on that handler's thread.
 */
package com.melriren.core;

import android.os.Handler;

import com.melriren.util.CONSTANTS;

import java.util.TimerTask;

public class JNITimerTask extends TimerTask {
	
	private Handler mHandler;
	
	public JNITimerTask(Handler handler){
		mHandler = handler;
	}

	@Override
	public void run() {
		mHandler.sendEmptyMessage(CONSTANTS.CSM_JNI_TIMER);
	}

}
