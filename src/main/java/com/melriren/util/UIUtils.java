/*
 * Static Android helpers for the app's screens: window flags and status bar styling, external
 * storage checks, network type detection, toasts and dialogs, screen size and dp/px conversion,
 * service and login checks, and a blocking DNS lookup. The methods share no fields; a few build on
 * each other. isHasAvailableStorage relies on hasStorage, which calls checkFsWritable.
 * isNetworkActive reads the string that getNetMode returns, initSystemBarStyle calls
 * setTranslucentStatus, and getIPByDomain runs the nested GetDomain task on a worker thread.
 * Persistent state lives only in the "cfg" and "USERINFO_MODULE" SharedPreferences files, which
 * getCfgParameter and isLogin read.
 */
package com.melriren.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.base.AnimationListener;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.melriren.util.log.BaseLog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class UIUtils {

	/**
	 * 
	 * @Title: setNoTitle_FullScreen
	 * @Description: Activity的标题栏和状态栏<br>
	 *              **************************************<br>
	 *               请注意在super.oncreate()之前调用此方法<br>
	 *              ***********************************<br>
	 * @param activity
	 * @param isFull
	 *            true:全屏 false:适配 <br>
	 * @param isNoTitle
	 *            true：无标题栏 false：有标题栏
	 */
	public static void setNoTitle_FullScreen(Activity activity, boolean isFull,
			boolean isNoTitle) {
		// Setting the same flag as both value and mask turns on only FLAG_FULLSCREEN and leaves
		// other window flags untouched.
		if (isFull) {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (isNoTitle) {
			// 去除activity的标题
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	/**
	 * 
	 * @Title: hasStorage
	 * @Description: 判断SDcard的状态<br>
	 * @return 1:只读卡 2：无卡或卡不可用 3：挂载的卡，但是无写权限 4：有写权限
	 */
	public static int hasStorage() {
		// The 0 is never returned, because every branch below assigns a CONSTANTS code or returns
		// directly.
		int result = 0;
		String path = Environment.getExternalStorageState();

		// A mounted card still needs a write probe, so that case goes to checkFsWritable;
		// read-only and any other state map straight to a code.
		if (Environment.MEDIA_MOUNTED.equals(path)) {
			return checkFsWritable();
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(path))
			result = CONSTANTS.SDCARD_READONLY;
		else {
			result = CONSTANTS.NO_SDCARD;
		}
		return result;

	}

	/**
	 * 
	 * @Title: checkFsWritable
	 * @Description: 检测是否有写权限<br>
	 *               4:有写权限 3:无写权限<br>
	 * @return
	 */
	private static int checkFsWritable() {
		// Starts from the "not writable" code, so only an existing or newly created directory that
		// reports canWrite() can yield SDCARD_OK.
		int result = CONSTANTS.NO_WIRTE_SDCARD;
		String directoryName = CONSTANTS.FILE_DIRECTORY;
		File directory = new File(directoryName);
		// When CONSTANTS.FILE_DIRECTORY is missing, it is created with mkdirs() as a side effect,
		// and writability is judged on the result.
		if (!directory.isDirectory()) {
			if (!directory.mkdirs()) {
				result = CONSTANTS.NO_WIRTE_SDCARD;
			} else if (directory.canWrite()) {
				result = CONSTANTS.SDCARD_OK;
			} else {
				result = CONSTANTS.NO_WIRTE_SDCARD;
			}
		} else {
			if (directory.canWrite()) {
				result = CONSTANTS.SDCARD_OK;
			} else {
				result = CONSTANTS.NO_WIRTE_SDCARD;
			}
		}
		return result;
	}

	/**
	 * 判断当前是否可以使用sdcard空间进行存储
	 * 
	 * @return 可用空间字节数; -1 sdcard不可写; -2 检测出错
	 */
	public static long isHasAvailableStorage() {
		// -2 survives only if a RuntimeException interrupts the block, since both branches below
		// overwrite it.
		long freeSize = -2;
		try {
			int result = UIUtils.hasStorage();
			/**
			 * 1:只读卡 2：无卡或卡不可用 3：挂载的卡，但是无写权限 4：有写权限<br>
			 */
			if (result == CONSTANTS.SDCARD_OK) {
				String path = Environment.getExternalStorageDirectory()
						.toString();
				StatFs sf = new StatFs(path);
				long blockSize = sf.getBlockSize();
				long freeBlocks = sf.getAvailableBlocks();
				// Both factors are long, so the product does not overflow int; for example, 1000
				// free blocks of 4096 bytes gives 4,096,000 bytes.
				freeSize = freeBlocks * blockSize;
			} else {
				freeSize = -1;
			}
		} catch (RuntimeException ex) {
		}
		return freeSize;
	}

	/*
	 * ToastShort
	 */
	public static void ToastShort(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		// The vertical margin is a fraction of the container height, so 0.12f shifts the short
		// toast away from its default position; ToastLong keeps the default margins.
		toast.setMargin(0, 0.12f);
		toast.show();

	}

	/*
	 * ToastLong
	 */
	public static void ToastLong(Context context, String text) {

		Toast.makeText(context, text, Toast.LENGTH_LONG).show();

	}

	/*
	 * 判断sdcard剩余空间是否大于指定的MB数
	 */
	public static boolean isAvaiableSpace(int sizeMb) {
		// Stays false when the card is not mounted, so an absent card counts as not enough space.
		boolean ishasSpace = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String sdcard = Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(sdcard);
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			// Bytes are divided by 1,048,576 with integer division; 300,000 blocks of 4096 bytes
			// is 1,228,800,000 bytes, giving 1171 MB after truncation.
			long availableSpare = (blocks * blockSize) / (1024 * 1024);

			BaseLog.print("剩余空间availableSpare = " + availableSpare);
			// The comparison is strict, so with 1171 MB free, a request for 1171 returns false and
			// 1170 returns true.
			if (availableSpare > sizeMb) {
				ishasSpace = true;
			} else {
				ishasSpace = false;
			}
		}
		return ishasSpace;
	}

	/**
	 * 获取手机MAC地址
	 */
	public static String getWifiMac(Context mContext) {
		// Reads the address from the current Wi-Fi connection info through WifiManager; no
		// connectivity check is made first.
		WifiManager wifiMgr = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}

	/**
	 * 获取当前网络类型
	 * 
	 * @param aContext
	 * @return 网络类型
	 */
	public static String getNetMode(Context aContext) {
		// Returns one of four strings: "NONETWORK" when there is no active network, else "WIFI",
		// "CMWAP" or "CMNET"; isNetworkActive depends on the "NONETWORK" value.
		String type = "NONETWORK";
		ConnectivityManager connManager = (ConnectivityManager) aContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			BaseLog.print("当前网络类型：：：：： " + networkInfo.getTypeName());
			// The type name is upper-cased before comparing, so "wifi" and "WIFI" both match.
			if (networkInfo.getTypeName().toUpperCase().equals("WIFI")) {
				type = "WIFI";
			} else {
				BaseLog.print("extrainfo=" + networkInfo.getExtraInfo());
				// For a non-Wi-Fi network, the extra info (usually the access point name) picks
				// the mode; any value containing "WAP" in any case becomes CMWAP.
				if (networkInfo.getExtraInfo() != null) {
					if (networkInfo.getExtraInfo().toUpperCase().indexOf("WAP") != -1) {
						type = "CMWAP";
					} else {
						type = "CMNET";
					}
				} else {
					// A connected non-Wi-Fi network with no extra info is reported as CMNET.
					type = "CMNET";
				}
			}
		}
		BaseLog.print("getNetMode.type=" + type);
		return type;

	}

	/**
	 * 隐藏带动画的view()
	 * 
	 * @param context
	 * @param view
	 * @param animaId
	 */
	public static void hideView(Context context, final View view, int animaId) {
		final Animation animation = AnimationUtils.loadAnimation(context,
				animaId);
		// Only a visible view is animated out, so a second call on an already hidden view does
		// nothing.
		if (view.getVisibility() == View.VISIBLE && !animation.hasStarted()) {
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					// Visibility changes when the animation ends, not when it starts, so the view
					// stays on screen while it plays; INVISIBLE keeps its layout space.
					view.setVisibility(View.INVISIBLE);

				}
			});
			view.startAnimation(animation);
		}
	}

	/**
	 * 显示带动画的view ()
	 * 
	 * @param context
	 * @param view
	 * @param animaId
	 */
	public static void showView(Context context, final View view, int animaId) {
		final Animation animation = AnimationUtils.loadAnimation(context,
				animaId);
		// Mirrors hideView: a view that is already VISIBLE is left as is.
		if (view.getVisibility() != View.VISIBLE && !animation.hasStarted()) {

			view.startAnimation(animation);
			// Set right after the animation starts, so the view is shown while the enter animation
			// runs; no listener is needed.
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 为组件添加click事件
	 * 
	 * @param listener
	 * @param views
	 */
	public static void setOnClickListener(View.OnClickListener listener,
			View... views) {
		// The same listener instance is attached to every view, so it must tell clicks apart by
		// the View argument; an empty varargs array does nothing.
		for (View v : views) {
			v.setOnClickListener(listener);
		}
	}

	/**
	 * 网络是否可用
	 * 
	 * @param aContext
	 * @return true:有网络连接 否则反之
	 */
	public static boolean isNetworkActive(Context aContext) {
		final String netMode = getNetMode(aContext);
		// Any of the three connected modes counts as active, so this is true whenever the system
		// reports an active network, whatever its state.
		return !netMode.equals("NONETWORK");
	}

	/**
	 * 
	 * @Title: isRootSystem
	 * @Description: 检测当前手机是否已经获取root权限<br>
	 * @return<br>
	 */
	public static boolean isRootSystem() {
		boolean bRet = false;

		// Looks for a file named "su" in each of these directories in turn and stops at the first
		// hit.
		String kSuSearchPaths[] = { "/system/bin/", "/system/xbin/",
				"/system/sbin/", "/sbin/", "/vendor/bin/" };
		try {
			for (int i = 0; i < kSuSearchPaths.length; i++) {
				File su = new File(kSuSearchPaths[i] + "su");
				if (su.exists()) {
					bRet = true;
					break;
				}
			}
		} catch (Exception e) {
			// A failure while probing the filesystem is reported as not rooted.
			bRet = false;
		}

		return bRet;
	}

	/*
	 * 获取屏幕分辨率
	 */
	public static Point getScreenResolution(Context context) {
		WindowManager theWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display theDisplay = theWindowManager.getDefaultDisplay();
		// getSize fills the Point in place with the display's width in x and height in y, in
		// pixels.
		Point theScreenResolution = new Point();
		theDisplay.getSize(theScreenResolution);
		return theScreenResolution;
	}

	/*
	 * 获取软件版本号
	 */
	public static String getVersion(Context context) {
		PackageManager packageManager = null;
		PackageInfo packInfo = null;
		String versionName = "";
		packageManager = context.getPackageManager();

		try {
			// Looks up a fixed package name rather than context.getPackageName(); if that package
			// is not found, the empty string is returned.
			packInfo = packageManager.getPackageInfo("com.melriren.mobile.edusch",
					0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Shows a confirm dialog that places a phone call to number when the positive button is
	 * pressed.
	 */
	public static void dialog(final Context context, final String number,
			String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL dials at once without showing the dialer, which requires the
				// CALL_PHONE permission; number is appended to "tel:" as given.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ number));
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/*
	 * 网络设置提示框
	 */
	public static void setupNet(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("网络错误");
		builder.setMessage("网络连接失败，是否对网络进行设置");

		builder.setPositiveButton("设置",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 不同手机的设置页面不同，再此情况下，用以下代码较安全
						if (android.os.Build.VERSION.SDK_INT > 10) {
							// Above API level 10, the general settings screen opens; on older
							// levels, the wireless settings screen opens.
							context.startActivity(new Intent(
									Settings.ACTION_SETTINGS));
						} else {
							context.startActivity(new Intent(
									Settings.ACTION_WIRELESS_SETTINGS));
						}
					}
				});

		// The cancel handler is empty because an AlertDialog button closes the dialog by itself.
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create().show();
	}

	/**
	 * 获取屏幕宽度
	 * 
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Context context) {
		// Uses the deprecated Display.getWidth(), which returns the same pixel width as
		// getScreenResolution(context).x.
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		return display.getWidth();
	}

	/**
	 * 获取屏幕高度
	 * 
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenHeight(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		return display.getHeight();
	}

	public static void wakeAndUnlock(Activity mContext) {
		KeyguardManager mKeyguardManager = (KeyguardManager) mContext
				.getSystemService(Context.KEYGUARD_SERVICE);
		// The window is flagged to show over the lock screen only while the keyguard is active.
		if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
			// 锁屏时显示窗口
			mContext.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			PowerManager power = (PowerManager) mContext
					.getSystemService(Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire() time, so releasing right away
			// still leaves the screen lit under the normal timeout.
			PowerManager.WakeLock wl = power.newWakeLock(
					PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
			// 点亮屏幕

			wl.acquire();
			// 释放
			wl.release();

		} else {
			PowerManager pm = (PowerManager) mContext
					.getSystemService(Context.POWER_SERVICE);
			// Outside the keyguard, a full wake lock with ACQUIRE_CAUSES_WAKEUP wakes the screen and
			// is released at once, as above.
			PowerManager.WakeLock mWakeLock = pm.newWakeLock(
					PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.FULL_WAKE_LOCK, "");
			mWakeLock.acquire();
			mWakeLock.release();
		}
	}

	/*
	 * 提示框
	 */
	public static void promptDialog(Context context, String btnStr,
			String detailStr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(detailStr);
		builder.setPositiveButton(btnStr,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	public static boolean checkPermission(Context context, String permission) {
		return false;
	}

	public static boolean initSystemBarStyle(Activity activity) {
		// Translucent status and tinting are applied only from API level 19; the boolean tells the
		// caller whether styling was applied.
		if (Build.VERSION.SDK_INT >= 19) {
			UIUtils.setTranslucentStatus(activity.getWindow(), true);

			SystemBarTintManager tintManager = new SystemBarTintManager(
					activity);
			tintManager.setStatusBarTintEnabled(true);
			// Tint is applied after the status bar has been made translucent, because the tint
			// view draws behind a translucent bar.
			tintManager.setStatusBarTintResource(R.drawable.abc_title_background);
			return true;
		}
		return false;
	}

	@TargetApi(19)
	public static void setTranslucentStatus(Window window, boolean on) {
		android.view.WindowManager.LayoutParams winParams = window
				.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// OR sets only the translucent-status bit and AND-NOT clears only that bit, so other
			// window flags are kept.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		// The changed LayoutParams take effect only when they are written back with setAttributes.
		window.setAttributes(winParams);
	}

	@TargetApi(19)
	public static int getStatusBarHeight(Activity activity) {
		// If any reflective step fails, 75 is returned unchanged; the Context overload returns 0
		// in the same case.
		int result = 75;
		try {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Class c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			@SuppressWarnings("unchecked")
			Field field = c.getField("status_bar_height");
			// The field holds the resource id of the framework dimension, read as text and parsed,
			// then resolved to pixels for the current density.
			int x = Integer.parseInt(field.get(obj).toString());
			result = activity.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 从SharedPreferences中获取到配置文件对应的字段的值
	 * 
	 * @param context
	 * @param parameterName
	 * @return 字段的值
	 */
	public static String getCfgParameter(Context context, String parameterName) {

		// Reads the private "cfg" preferences file; a key that is not there yields null, not an
		// empty string.
		SharedPreferences sp = context.getSharedPreferences("cfg",
				Context.MODE_PRIVATE);

		return sp.getString(parameterName, null);

	}

	/**
	 * 判断服务是否启动
	 * 
	 * @param context
	 * @param service_Name
	 * @return true：已启动
	 */
	public static boolean isServiceRunning(Context context, String service_Name) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> mRunningServices = am
				.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo service : mRunningServices) {
			Log.i("myservice", service.service.getClassName());
			// Matches the fully qualified class name exactly, so a simple name like "MyService"
			// never matches.
			if (service_Name.equals(service.service.getClassName())) {
				return true;
			}
		}
		return isRunning;
	}

	/*
	 * 判断是否登录
	 */
	public static boolean isLogin(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"USERINFO_MODULE", Context.MODE_PRIVATE);
		// Missing keys default to "", so a user who never saved credentials is treated like one
		// with blanks.
		String userName = sp.getString("user", "");
		String password = sp.getString("password", "");
		// Logged in means both the user name and the password are non-empty; either one blank
		// gives false.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			return false;
		} else {
			return true;
		}

	}

	public static String getJNI_Msg(Context mContext, int index) {
		String string = null;
		// Maps a numeric code to a string resource; codes with no case, such as 0, 12 or 45, fall
		// to default and return null.
		switch (index) {
		case 1:
			string = mContext.getString(R.string.jni_str_one);
			break;
		case 2:
			string = mContext.getString(R.string.jni_str_two);
			break;
		case 3:
			string = mContext.getString(R.string.jni_str_three);
			break;
		case 4:
			string = mContext.getString(R.string.jni_str_four);
			break;
		case 5:
			string = mContext.getString(R.string.jni_str_five);
			break;
		case 6:
			string = mContext.getString(R.string.jni_str_six);
			break;
		case 7:
			string = mContext.getString(R.string.jni_str_seven);
			break;
		case 8:
			string = mContext.getString(R.string.jni_str_eight);
			break;
		case 9:
			string = mContext.getString(R.string.jni_str_nine);
			break;
		case 10:
			string = mContext.getString(R.string.jni_str_ten);
			break;
		case 11:
			string = mContext.getString(R.string.jni_str_eleven);
			break;
		case 13:
			string = mContext.getString(R.string.jni_str_thirteen);
			break;
		case 14:
			string = mContext.getString(R.string.jni_str_fourteen);
			break;
		case 16:
			string = mContext.getString(R.string.jni_str_sixteen);
			break;
		case 17:
			string = mContext.getString(R.string.jni_str_seventeen);
			break;
		case 19:
			string = mContext.getString(R.string.jni_str_nineteen);
			break;
		case 20:
			string = mContext.getString(R.string.jni_str_twenty);
			break;
		case 22:
			string = mContext.getString(R.string.jni_str_twenty_two);
			break;
		case 23:
			string = mContext.getString(R.string.jni_str_twenty_three);
			break;
		case 24:
			string = mContext.getString(R.string.jni_str_twenty_four);
			break;
		case 25:
			string = mContext.getString(R.string.jni_str_twenty_five);
			break;
		case 27:
			string = mContext.getString(R.string.jni_str_twenty_seven);
			break;
		case 28:
			string = mContext.getString(R.string.jni_str_twenty_eight);
			break;
		case 29:
			string = mContext.getString(R.string.jni_str_twenty_nine);
			break;
		case 30:
			string = mContext.getString(R.string.jni_str_thirty);
			break;
		case 31:
			string = mContext.getString(R.string.jni_str_thirty_one);
			break;
		case 32:
			string = mContext.getString(R.string.jni_str_thirty_two);
			break;
		case 34:
			string = mContext.getString(R.string.jni_str_thirty_four);
			break;
		case 35:
			string = mContext.getString(R.string.jni_str_thirty_five);
			break;
		case 36:
			string = mContext.getString(R.string.jni_str_thirty_six);
			break;
		case 37:
			string = mContext.getString(R.string.jni_str_thirty_seven);
			break;
		case 39:
			string = mContext.getString(R.string.jni_str_thirty_nine);
			break;
		case 40:
			string = mContext.getString(R.string.jni_str_forty);
			break;
		case 41:
			string = mContext.getString(R.string.jni_str_forty_one);
			break;
		case 42:
			string = mContext.getString(R.string.jni_str_forty_two);
			break;
		case 43:
			string = mContext.getString(R.string.jni_str_forty_three);
			break;
		case 44:
			string = mContext.getString(R.string.jni_str_forty_four);
			break;
		case 60:
			string = mContext.getString(R.string.jni_str_sixty);
			break;
		case 61:
			string = mContext.getString(R.string.jni_str_sixty_one);
			break;
		case 62:
			string = mContext.getString(R.string.jni_str_sixty_two);
			break;
		case 63:
			string = mContext.getString(R.string.jni_str_sixty_three);
			break;
		case 64:
			string = mContext.getString(R.string.jni_str_sixty_four);
			break;
		case 65:
			string = mContext.getString(R.string.jni_str_sixty_five);
			break;
		case 66:
			string = mContext.getString(R.string.jni_str_sixty_six);
			break;
		case 67:
			string = mContext.getString(R.string.jni_str_sixty_seven);
			break;
		default:
			break;
		}
		return string;
	}

	/**
	 * 
	 * @Title: getIPByDomain
	 * @Description: 通过域名获取当前IP地址<br>
	 *               不能使用主线程操作，需要开启一个线程操作
	 * @param domain
	 *            要查询的域名<br>
	 * @return null ： 域名解析出现问题 否则反之<br>
	 */
	public static String getIPByDomain(String domain) {
		String address = null;
		//锁定单线程池
		ExecutorService exec = Executors.newFixedThreadPool(1);
		// The lookup runs on a new one-thread pool, and future.get() blocks the calling thread
		// until it completes.
		Callable<String> call = new GetDomain(domain);
		Future<String> future = exec.submit(call);
		try {
			// If the lookup fails, the exception arrives here wrapped by the future, is printed,
			// and address stays null.
			address = future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The pool is shut down after the wait, on both the success and the failure path, so its
		// single thread does not linger.
		exec.shutdown();
		return address;
	}

	/**
	 * 解析域名对应的IP地址
	 */
	static class GetDomain implements Callable<String> {

		/**
		 * The host name to resolve, fixed at construction and read once by call().
		 */
		private String domain;

		public GetDomain(String domain) {
			this.domain = domain;
		}

		@Override
		public String call() throws Exception {
			InetAddress ip = null;
			try {
				ip = InetAddress.getByName(domain);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			// When getByName throws UnknownHostException, ip stays null, so this line throws and
			// getIPByDomain returns null.
			return ip.getHostAddress();
		}
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// density is the ratio of pixels to dp; for example, 1.5 on a 240 dpi screen.
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 10 dp at density 1.5 gives 15 + 0.5 =
		// 15.5, so 15; 11 dp gives 16.5 + 0.5 = 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 25 px at density 1.5 gives 16.67 + 0.5 = 17.17, so 17 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 获取手机状态栏高度
	 * 
	 * @param context
	 * @return
	 */
	@TargetApi(19)
	public static int getStatusBarHeight(Context context) {
		// Unlike the Activity overload, a failed lookup here yields 0.
		int result = 0;
		try {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Class c = Class.forName("com.android.internal.R$dimen");// 反射类
			Object obj = c.newInstance();
			@SuppressWarnings("unchecked")
			Field field = c.getField("status_bar_height");
			// Same reflective read as the Activity overload, resolved against the given context's
			// resources instead.
			int x = Integer.parseInt(field.get(obj).toString());
			result = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
