/*
 * Keeps the client session with the meeting server alive in the background. On creation it reads
 * the configured ip and port, registers one receiver for client state, detection, connectivity and
 * screen events, and opens a connection. The first start command launches a polling thread. The
 * receiver stores the latest client state in nClientNetState, which that thread reads every three
 * seconds. When the device has a network and the client is offline, the thread posts to a handler
 * that reconnects on the main thread, and it always broadcasts either the state or a net-closed
 * flag.
 */
package com.melriren.mobile.edusch.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.melriren.EMeetingApplication;
import com.melriren.core.ClientSessMgr;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;

import java.lang.ref.WeakReference;

/**
 * 检测网络连接，完成后台自动重连功能
 * 
 * @功能描述: 检测网络连接，完成后台自动重连功能
 * 
 */
public class NetworkConnectionSevice extends Service {

	private ConnectionBroadcastReceiver connectionBroadcastReceiver;
	private String ip;
	/**
	 * Parsed with Short.valueOf, so a port above 32767 or a non-numeric value throws in onCreate.
	 */
	private short port;
	/**
	 * Built during field initialization with the no-argument Handler constructor, so it binds to
	 * the main looper that creates the service, and reconnects run there.
	 */
	private MyHandler myHandler = new MyHandler(
			NetworkConnectionSevice.this);

	/**
	 * Cleared in onDestroy so the polling thread exits after its current sleep.
	 */
	boolean bLoop = true;
	// 重连线程只启动一次，多次 startService 不再另起线程
	boolean bLoopStarted = false;
	/**
	 * Set from detection broadcasts carrying flag 1 or 0; any other flag value leaves it
	 * unchanged.
	 */
	boolean bStartNetDetect = false;

	/**
	 * Last client state received from a broadcast; 0 means none has arrived yet, and the polling
	 * thread skips all checks.
	 */
	int nClientNetState = 0;
	/**
	 * Held only while the screen is off, so the polling thread keeps the CPU awake.
	 */
	PowerManager.WakeLock wakeLock = null;
	@SuppressWarnings("unused")
	private boolean isConnection = true;

	public NetworkConnectionSevice() {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ip = UIUtils.getCfgParameter(this, "ip");
		port = Short.valueOf(UIUtils.getCfgParameter(this, "port"));
		// The receiver is registered before the connection attempt, so any status broadcast sent
		// after connecting can reach it.
		registerBroadcastReceiver();
		ClientSessMgr.CSMConnect(
				EMeetingApplication.gethMgr(), ip, port);

		Log.d("NetworkConnectionSevice", "onStartCommand onCreate excuted1");
	}

	/**
	 * 注册广播接收器
	 */
	private void registerBroadcastReceiver() {
		connectionBroadcastReceiver = new ConnectionBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				CONSTANTS.EMEETING_ACTION_ClientNetStatusChanged);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(CONSTANTS.ACTION_KEMI_SERVICE_NET_DETECT);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(connectionBroadcastReceiver, intentFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY restarts and repeated startService calls both deliver onStartCommand again;
		// this flag keeps one polling thread per service instance.
		if (!bLoopStarted) {
			bLoopStarted = true;
			reConnectWhenConnectionIsBreaked(getApplicationContext());
		}
		Log.d("NetworkConnectionSevice", "onStartCommand excuted2");
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Stops the polling loop and drops any screen-off wake lock before the receiver is
		// unregistered.
		bLoop = false;
		releaseWakeLock();
		super.onDestroy();
		Log.d("NetworkConnectionSevice", "onDestroy excuted3");
		unregisterReceiver(connectionBroadcastReceiver);
	}

	private void acquireWakeLock() {
		if (null == wakeLock) {
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE,
					"NetworkConnectionSevice");
		}
		// Acquired without a timeout; it is held until a screen-on broadcast or onDestroy releases
		// it.
		wakeLock.acquire();
	}

	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * Logs in again with the user name and password saved in the user info preferences; nothing is
	 * sent when either value is empty.
	 */
	private void Login() {
		SharedPreferences sp = EMeetingApplication.getContext()
				.getSharedPreferences(CONSTANTS.USERINFO, Context.MODE_PRIVATE);
		String name = sp.getString("user", "");
		String pwd = sp.getString("password", "");
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
			ClientSessMgr.CSMLogin(
					EMeetingApplication.gethMgr(), name,
					pwd, "www.domain.example", CONSTANTS.DEFAULT_VERSION);
		}
	}

	/**
	 * 当网络正在连接时判断当前连接状态是否正常
	 */
	private boolean isConnectWhenNetworkIsUsed(Context context) {
		// Starts true and becomes false only when neither wifi nor mobile reports CONNECTED. A
		// missing network type counts as UNKNOWN. For example, wifi DISCONNECTED with mobile
		// UNKNOWN gives false, while wifi CONNECTED gives true whatever mobile reports.
		boolean bConnected = true;
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 没有该网络（如无移动网络的平板）时按未连接处理
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : NetworkInfo.State.UNKNOWN;
		// 3G network
		NetworkInfo gprsInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State gprs = gprsInfo != null ? gprsInfo.getState() : NetworkInfo.State.UNKNOWN;
		if (null != wifi && null != gprs) {
			// 1。没有任何网络
			if ((wifi != NetworkInfo.State.CONNECTED) && (gprs != NetworkInfo.State.CONNECTED)) {
				bConnected = false;
			} else if (wifi == NetworkInfo.State.CONNECTED) {
				// wifi连接
			} else if (gprs == NetworkInfo.State.CONNECTED) {
				// 3g连接
			}
		}
		return bConnected;
	}

	/**
	 * 从定时线程里进行重连 当连接状态中断时，循环重新连接
	 */
	private void reConnectWhenConnectionIsBreaked(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass sleeps three seconds, then acts only if some client state has arrived.
				while (bLoop) {
					try {
						Log.d("reConnectWhenConnectionIsBreaked",
								"reConnectWhenConnectionIsBreaked reconnect nClientNetState="
										+ nClientNetState);
						Thread.sleep(3000);
						if (0 != nClientNetState) {
							boolean bIsConnect = isConnectWhenNetworkIsUsed(context);
							if (true == bIsConnect) {
								// The shared state is copied once, so the offline test and the
								// broadcast flag use the same value even if the receiver changes
								// it meanwhile.
								int flag = nClientNetState;
								// 3: 客户端离线
								if (flag == CONSTANTS.ClientState_Offline) {
									Log.d("reConnectWhenConnectionIsBreaked",
											"reConnectWhenConnectionIsBreaked reconnect CONSTANTS.ClientState_Offline");
									// The connect call is handed to the main-thread handler rather
									// than made on this worker thread.
									myHandler.sendEmptyMessage(0);
								}
								// While the network is up, the current state is rebroadcast on
								// every pass, whether or not a reconnect was posted.
								Intent intent = new Intent(
										CONSTANTS.ACTION_KEMI_NETWORK_STATE);
								intent.putExtra("flag", flag);
								context.sendBroadcast(intent);
							} else {
								// 4: 网络未连接
								Intent intent = new Intent(
										CONSTANTS.ACTION_KEMI_NETWORK_STATE);
								// Without a network, the broadcast carries the net-closed flag
								// instead of the stored client state, and no reconnect is tried.
								intent.putExtra("flag", CONSTANTS.ClientState_NetClosed);
								context.sendBroadcast(intent);
							}
						}
					} catch (InterruptedException e) {
						// An interrupt is only logged and the loop continues; only bLoop ends it.
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	class ConnectionBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Connectivity changes are received but need no action here, because the polling
			// thread checks the network itself.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

			} else if (action.equals(CONSTANTS.ACTION_KEMI_SERVICE_NET_DETECT)) {
				int nBeginNeDetect = intent.getIntExtra("flag", 0);
				if (nBeginNeDetect == 0) {
					bStartNetDetect = false;
				} else if (nBeginNeDetect == 1) {
					bStartNetDetect = true;
				}
			} else if (action
					.equals(CONSTANTS.EMEETING_ACTION_ClientNetStatusChanged)) {
				int errorState = intent.getIntExtra("flag", 0);
				boolean bIsReconnect = intent.getBooleanExtra("isReconnect",
						false);
				// Stored for the polling thread to read on its next pass.
				nClientNetState = errorState;
				Log.d("reConnectWhenConnectionIsBreaked",
						"reConnectWhenConnectionIsBreaked EMEETING_ACTION_ClientNetStatusChanged isReconnect="
								+ bIsReconnect);
				// 1: 客户端在线
				if (nClientNetState == CONSTANTS.ClientState_Online
						&& false == bIsReconnect) {
					// Logs in only when the state is online and the sender did not mark the change
					// as a reconnect.
					Login();
				}
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				releaseWakeLock();
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				acquireWakeLock();
			}
		}
	}

	static class MyHandler extends Handler {
		/**
		 * A weak reference, so queued messages do not keep a destroyed service reachable.
		 */
		WeakReference<Service> mService;

		public MyHandler(Service service) {
			mService = new WeakReference<Service>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			NetworkConnectionSevice networkConnectionService = (NetworkConnectionSevice) mService
					.get();
			// Reads ip and port from configuration again on each message instead of using the
			// service fields.
			String ip = UIUtils.getCfgParameter(networkConnectionService,
					"ip");
			short port = Short.parseShort(UIUtils.getCfgParameter(
					networkConnectionService, "port"));
			switch (msg.what) {
			// Only what 0 is handled, and it reconnects with the freshly read address.
			case 0:
				Log.d("reConnectWhenConnectionIsBreaked",
						"reConnectWhenConnectionIsBreaked handleMessage");
				ClientSessMgr.CSMConnect(
						EMeetingApplication.gethMgr(), ip, port);
				break;
			}
		}
	}

}
