/*
 * Starts the network connection service whenever this receiver fires, so the background connection
 * watcher and reconnect loop run without the user opening the app.
 */
package com.melriren.mobile.edusch.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melriren.mobile.edusch.services.NetworkConnectionSevice;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, NetworkConnectionSevice.class));
	}

}
