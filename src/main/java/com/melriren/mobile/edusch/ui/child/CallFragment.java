/*
 * Hosts a web page inside a fragment and gives it a JavaScript bridge named "mobileapi". Through
 * the bridge the page records video, reads and changes the download table, starts and controls
 * downloads, and toggles the host activity's title bar. The fragment inflates its layout once,
 * configures the web view and loads curUrl. curUrl starts as the configured "source_visit_url" and
 * then follows every link the page opens, and the bridge's SQL methods check it against that
 * configured address before touching the database. Camera results come back through
 * onActivityResult, which offers to load the upload page address that opencamera stored in
 * uploadUrl.
 */
package com.melriren.mobile.edusch.ui.child;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.melriren.EMeetingApplication;
import com.melriren.db.DbHelper;
import com.melriren.download.bean.DownLoadBean;
import com.melriren.download.database.OperationDataBase;
import com.melriren.download.executors.DownLoadManager;
import com.melriren.download.util.DataBaseUtil;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;
import com.melriren.util.webviewutil.X5WebView;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class CallFragment extends Fragment {

	private X5WebView wv_web_browser;
	private WebSettings settings;
	private Activity activity;

	// Address last recorded for the web view: filled from configuration when null or when the
	// fragment is hidden, and updated on each link the page follows, which is what isServerPage
	// judges.
	private String curUrl;
	private DbHelper<DownLoadBean> helper;
	private MyJavaScriptInterface mInterfaces;
	private String text;
	private String uploadFilePath;
	// Set only after a pause call succeeded, so onResume resumes only a web view this fragment
	// paused.
	private boolean isOnPause;
	private View rootView;
	// Page address passed in by opencamera; null until that runs, then loaded when the user agrees
	// in popAlertDialog or when loadUploadUrl is called.
	private String uploadUrl;
	// Bound to the looper of the thread that constructed the fragment, so runnables posted from
	// bridge calls run there.
	private Handler mHandler = new Handler();

    String videoPath = CONSTANTS.MICRO_VIDEO;
    public ArrayList<DownLoadBean> list = new ArrayList<DownLoadBean>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		helper = new DbHelper<DownLoadBean>();
		this.getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
		mInterfaces = new MyJavaScriptInterface();
	}
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// 从暂停状态回来时恢复webview
			if (isOnPause) {
				if (null != wv_web_browser) {
					// The pause and resume methods are looked up and called by reflection; if the
					// call throws, the error is only printed and isOnPause stays true.
					wv_web_browser.getClass()
							.getMethod("onResume")
							.invoke(wv_web_browser,(Object[]) null);
				}
				isOnPause = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if (null != wv_web_browser) {
				wv_web_browser.getClass()
						.getMethod("onPause")
						.invoke(wv_web_browser,(Object[]) null);
				// Reached only when the call did not throw, so a failed pause leaves the flag
				// false and onResume skips the resume.
				isOnPause = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (wv_web_browser != null) {
			wv_web_browser.getSettings().setBuiltInZoomControls(true);
			wv_web_browser.setVisibility(ViewGroup.GONE);
			// 延时任务，延时消除zoom (on the main thread, where the web view lives)
			long delayTime = ViewConfiguration.getZoomControlsTimeout();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Clearing the field after destroy makes getWebView return null and
					// loadUploadUrl do nothing from then on.
					wv_web_browser.destroy();
					wv_web_browser = null;
				}
			}, delayTime);
		}
		isOnPause = false;
	}
	/**
	 * 获取布局文件
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated only once and kept across view recreations, but initView still
		// runs every time, so each onCreateView reconfigures the web view and reloads curUrl.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.abc_fragment_resources, container, false);
		}
		initView();
		return rootView;
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		wv_web_browser = (X5WebView) rootView.findViewById(R.id.wv_web_browser);
		// 取配置中默认的访问地址
		if (curUrl == null) {
			curUrl = UIUtils.getCfgParameter(getActivity()
					.getApplicationContext(), "source_visit_url");
		}

		setWebview();
		// Loads the configured address on first use or after the fragment was hidden, otherwise
		// the last link the page followed.
		wv_web_browser.loadUrl(curUrl);

	}

	/**
	 * 初始化webview
	 */
	private void setWebview() {
		wv_web_browser.setWebViewClient(new WebViewClient() {

			// One waiting dialog per client, created on the first page start and reused;
			// onPageStarted shows it, onPageFinished hides it, and the user cannot cancel it.
			private Dialog pd;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String src) {
				((MainActivity) getActivity()).showTitleBar();
					curUrl = src;
					synCookies(getActivity(), src);
					view.loadUrl(src);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 加载结束，去掉
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showWaitingDialog();
			}

			/**
			 * 显示加载中的图标
			 */
			private void showWaitingDialog() {
				if (pd == null) {
					pd = new Dialog(getActivity(), R.style.progress_dialog);
					pd.setContentView(R.layout.layout_dialog);
					pd.setCancelable(false);
					pd.getWindow().setBackgroundDrawableResource(
							android.R.color.transparent);
					TextView msg = (TextView) pd
							.findViewById(R.id.id_tv_loadingmsg);
					msg.setText("正在加载中...");
				}
				pd.show();
			}

		});
		settings = wv_web_browser.getSettings();
		// 支持Javascruipt设计
		settings.setJavaScriptEnabled(true);
		// 设置自己的UserAgent
		settings.setUserAgentString("");

		// Pages are always fetched from the network instead of the HTTP cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 支持文件系统的访问
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);
		// 支持数据库
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// 设置允许播放视频
		settings.setMediaPlaybackRequiresUserGesture(false);
		// 设置启用页面自带插件
		settings.setPluginState(WebSettings.PluginState.ON);

		settings.setSaveFormData(false);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDisplayZoomControls(false);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		
		// Prepares the cookie for the first address, because initView calls loadUrl right after
		// this method returns.
		synCookies(getActivity(), curUrl);
		// Pages reach the @JavascriptInterface methods of mInterfaces as mobileapi.<name>; those
		// calls may arrive off the view's thread, hence the posting in handleTopBar.
		wv_web_browser.addJavascriptInterface(mInterfaces, "mobileapi");
	}

	/**
	 * 同步一下cookie
	 */
	public static void synCookies(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().sync();
		CookieManager cookieManager = CookieManager.getInstance();

		cookieManager.setAcceptCookie(true);
		String cookievalue = cookieManager.getCookie(url);
		if (null == cookievalue || "".equals(cookievalue)) {
			cookievalue = "phone = 1";
		} else {
			if (cookievalue.contains("phone=1")) {
				return;
			} else {
				cookievalue = "phone = 1; " + cookievalue;
			}
		}
		cookieManager.setCookie(url, cookievalue);
		CookieSyncManager.getInstance().sync();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	// Returns a file not yet created under kemi/upload/video on external storage, named VID_ plus
	// the time pattern yyyyMMdd_HHmmss and .mp4. Returns null when storage is not mounted, the
	// folder cannot be made, or anything throws. Two calls within the same second return the same
	// path.
	private File createMediaFile() {
		File mediaFile = null;

		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File mediaStorageDir = new File(
						Environment.getExternalStorageDirectory(),
						"kemi/upload/video");

				// 判断是否存在自定义的路径,如果不存在则新建一个
				if (!mediaStorageDir.exists()) {
					if (!mediaStorageDir.mkdirs()) {
						return null;
					}
				}
				// 生成以当前时间为名称的Meida File
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
						.format(new Date());
				String mediaFileName = "VID_" + timeStamp;
				String mediaFileSuffix = ".mp4";
				mediaFile = new File(mediaStorageDir + File.separator
						+ mediaFileName + mediaFileSuffix);

			}
		} catch (Exception e) {
			e.printStackTrace();
			mediaFile = null;
		}
		return mediaFile;
	}
    // Runs on a new thread because it does database and network work. It clears table_down,
    // inserts one row with down_id '82', and reads it back with a server video address replacing
    // the stored one. It then fills in the size from the server and hands the bean to the download
    // manager; a failed size request ends the thread without downloading.
    public void startDownload() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                helper.deleteData("delete from table_down");
                String sql;

                sql = "insert into table_down" +
                        "(down_id " +
                        ",down_icon " +
                        ",down_file_url" +
                        ", down_state " +
                        ",down_file_size " +
                        ",down_file_size_ing " +
                        ",down_name " +
                        ",down_abstract " +
                        ",down_details" +
                        ",down_store_name) values ('82','asdfadsfasdfasdfa.html','dddd'," +
                        "1,0,0,'DemoCorp','1','1','1')";

                helper.insertBySql(sql);

                String path = CONSTANTS.getServerUrl() + "/MyServer4Test/videos/wilds.wmv";
                String taskuuid = "82";
                DownLoadBean bean = queryDownloadDataFromDB(taskuuid, path);

                if (bean != null) {
                    try {
                        updateFileSizeFromServer(bean);
                        if (bean == null) return;
                    } catch (IOException e) {
                        return;
                    }
                    DownLoadManager.getInstance().download(bean);
                }
            }
        });

        thread.start();
    }
    // Asks the server for the length only when the stored size is zero or negative; otherwise the
    // connection is never opened before disconnect. getContentLength opens the connection and
    // yields -1 when the server sends no length, and that value is stored as is through
    // DataBaseUtil.
    private void updateFileSizeFromServer(DownLoadBean bean)

            throws MalformedURLException, IOException, ProtocolException {

        URL url = new URL(bean.down_file_url);
        HttpURLConnection con= (HttpURLConnection) url.openConnection();
        con.setConnectTimeout(30000);
        con.setRequestMethod("GET");

        if (bean.down_file_size<=0){
            bean.down_file_size = con.getContentLength();
            DataBaseUtil.UpdateDownLoadById(bean);
        }
        con.disconnect();

    }
    // Builds a bean from the first row whose down_id matches, or returns null when none does. A
    // non-null fileurl replaces the stored address. The cursor and the database object from the
    // application are both closed before returning.
    private DownLoadBean queryDownloadDataFromDB(String taskuuid, String fileurl) {

        Cursor cursor;
        DownLoadBean bean = null;
        final OperationDataBase database = EMeetingApplication.getOperationDataBase();

        cursor = database.select("table_down",new String[]{"*"},"down_id = ? ",new String[]{taskuuid},null,null,null,null);

        if (cursor.moveToNext()) {

            bean = new DownLoadBean();
            bean.id = cursor.getInt((cursor.getColumnIndex("id")));
            bean.down_id = cursor.getString((cursor.getColumnIndex("down_id")));
            bean.down_name = cursor.getString((cursor.getColumnIndex("down_name")));
            bean.down_icon = cursor.getString((cursor.getColumnIndex("down_icon")));
            String storedFileUrl = cursor.getString((cursor.getColumnIndex("down_file_url")));

            if (fileurl==null){
                bean.down_file_url = storedFileUrl;
            }else{
                bean.down_file_url = fileurl;
            }
            bean.down_state = cursor.getInt((cursor.getColumnIndex("down_state")));
            bean.down_file_size = cursor.getLong((cursor.getColumnIndex("down_file_size")));
            bean.down_file_size_ing = cursor.getLong((cursor.getColumnIndex("down_file_size_ing")));
            bean.down_abstract = cursor.getString((cursor.getColumnIndex("down_abstract")));
            bean.down_details = cursor.getString((cursor.getColumnIndex("down_details")));
            bean.down_store_name = cursor.getString((cursor.getColumnIndex("down_store_name")));
        }

        cursor.close();
        database.close();

        return bean;
    }

	// Request 211 comes from opencamera and leads to the upload question; request 0 shows the
	// chosen content address in a dialog. resultCode is not consulted, and results without an
	// intent or with any other request code are ignored.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null && requestCode == 211) {
			popAlertDialog();
		} else if(requestCode == 0 && data != null) {
		    Log.i("fileChooser", "intent is" + data.toString());
		    Log.i("fileChooser", "bundle is" + data.getDataString());
		    
		    final String path = data.getDataString();
		    
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    builder.setTitle("文件选择");
		    builder.setMessage("当前选择的文件全路径为：" + path);
		    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
		        
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });
		    
		    builder.show();
		    
		}
	}
	// Only the positive button acts, loading uploadUrl as stored by opencamera; the dialog cannot
	// be dismissed by back or outside taps, so the user must choose.
	private void popAlertDialog() {
		new AlertDialog.Builder(activity)
		.setTitle(getString(R.string.abc_hint))
		.setMessage("您要上传到我的微课空间吗?")
		.setNegativeButton("不", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		})
		.setPositiveButton("好的", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dlgInterface, int which) {
				wv_web_browser.loadUrl(uploadUrl);
			}
		})
		.setCancelable(false)
		.show();
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(hidden == true) {
			// 取配置中默认的访问地址
			curUrl = UIUtils.getCfgParameter(getActivity()
					.getApplicationContext(), "source_visit_url");
		} else {
			initView();
		}
	}

    // Returns null before onCreateView and after the delayed destroy scheduled in onDestroy.
    public X5WebView getWebView(){
        return wv_web_browser;
    }

    public void loadUploadUrl(){
        if (wv_web_browser != null) {
            wv_web_browser.loadUrl(uploadUrl);
        }
    }

	// Object registered as "mobileapi"; only its @JavascriptInterface methods are visible to
	// pages, and the SQL ones refuse to run unless isServerPage holds.
	final class MyJavaScriptInterface {

        /**
         * Shadows the fragment's videoPath field; opencamera records the target file's path here.
         */
        private String videoPath;
        /**
		 * 打开摄像机录制视频
		 */
		@JavascriptInterface
		public int opencamera(String uploadpageurl) {

			Intent camerIntent = new Intent();
			camerIntent.setAction("android.media.action.VIDEO_CAPTURE");
			File file = createMediaFile();
			// Without a file of our own (no card mounted), the camera app picks where to store the video.
			if (file != null) {
				videoPath = file.getAbsolutePath();
				Uri fileUri = Uri.fromFile(file);
				camerIntent.putExtra(MediaStore.EXTRA_OUTPUT,fileUri);
			}
			camerIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); 
			startActivityForResult(camerIntent, 211);
			uploadUrl = uploadpageurl;
			return 0;
		}
        @JavascriptInterface
        public String selectTable()
        {
            // Every download row, serialised by Gson into a JSON array string for the page.
            ArrayList<DownLoadBean> list=DataBaseUtil.getDownLoad();
            Gson g=new Gson();
            String json=g.toJson(list);
            return json;
        }
        @JavascriptInterface
        public boolean updateSql(String updateSql)
        {
            boolean result=true;

            return result;
        }

        /**
         * Whether the page shown comes from the app's server (the host and port of the resource
         * address): only its pages may run SQL on the app's database through this bridge.
         */
        private boolean isServerPage() {
            String home = UIUtils.getCfgParameter(activity.getApplicationContext(), "source_visit_url");
            // Compares host and port only, so a page on the configured server passes even on
            // another path, while a different host or port fails. A null curUrl becomes the text
            // "null", whose authority is null, so the result is false.
            String page = Uri.parse(String.valueOf(curUrl)).getAuthority();
            return page != null && home != null && page.equalsIgnoreCase(Uri.parse(home).getAuthority());
        }

        @JavascriptInterface
		public boolean insertSql(String sql)
        {
            // Without a page from the configured server, the page gets false and nothing runs;
            // execSql does the same, and execBatch answers 0.
            if (!isServerPage()) return false;
            boolean result= DataBaseUtil.insertBySQL(sql);
            return result;
        }
        @JavascriptInterface
        public boolean execSql(String sql)
        {
            if (!isServerPage()) return false;
            boolean result= DataBaseUtil.queryBySQL(sql);
            return result;
        }
        @JavascriptInterface
        public int execBatch(String[] sql)
        {
            if (!isServerPage()) return 0;
            return  helper.execBatch(sql);
        }
		/**
		 * 控制页面头部栏的显示和隐藏
		 * 
		 * @param isOpen
		 *            0 不显示 ，1显示
		 */
		@JavascriptInterface
		public void handleTopBar(final int isOpen) {
			// Posts to mHandler so the title bar is changed on the handler's thread. The activity
			// is checked when the runnable runs because the fragment may be detached by then. Any
			// value other than 0 shows the bar.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					MainActivity activity = (MainActivity) getActivity();
					if (activity != null) {
						if (isOpen == 0) {
							activity.hideTitleBar();
						} else {
							activity.showTitleBar();
						}
					}
				}
			});
		}

		/**
		 * 下载单个文件
		 * 
		 * @param taskuuid
		 *            下载任务的uuid
		 * @return 1 已开始下载，0 任务不存在或连接失败
		 */
		@JavascriptInterface
		public int startDownload(String taskuuid, String fileurl) {
			// The task is looked up by id only, and fileurl is not used. Returns 1 once the size
			// lookup succeeds and the bean is handed to the download manager, and 0 when the task
			// is missing or the size request throws.
			int result = 0;
			DownLoadBean bean =DataBaseUtil.getDownLoadById(taskuuid);
			if (bean != null) {
				try {
				updateFileSizeFromServer(bean);
				} catch (IOException e) {
				return result;
				}
				if(bean != null)
				DownLoadManager.getInstance().download(bean);
				result = 1;
			}

			return result;

		}

		/**
		 * 操作单个下载任务。
		 * 
		 * @param taskuuid
		 *            下载任务的uuid
		 * @param state
		 *            1 处理任务，2 取消任务
		 * @return 0 没问题，-1 任务不存在
		 */
		@JavascriptInterface
		public int handelDownload(String taskuuid, int state) {
			// State 1 needs an existing task and returns -1 without one. State 2 passes the lookup
			// result to cancelTask even when it is null, and other states do nothing. Every other
			// path returns 0.
			Log.w("SEAL", "DOWN_ID:" + taskuuid);
            DownLoadBean bean= DataBaseUtil.getDownLoadById(taskuuid);
			if (state == 1) {
				if (bean == null) {
					return -1;
				}
				DownLoadManager.getInstance().handle(bean);
			} else if (state == 2) {
				DownLoadManager.getInstance().cancelTask(bean);
			}

			return 0;

		}

		/**
		 * 全部添加下载
		 * 
		 * @return 0
		 */
		@JavascriptInterface
		public int handleAlldowload(String taskuuid,
									String fileurl) {

            // Only down_id and down_file_url are supplied for the new row; the page always gets 0
            // whatever the insert does.
            String[] keys = new String[] { "down_id",
                    "down_file_url" };
            String[] values = new String[] { taskuuid,
                    fileurl };

            OperationDataBase downdb = EMeetingApplication
                    .getOperationDataBase();
            downdb.insert(true, "table_down", keys, values);
            return 0;
		}
	}

	// Chrome client whose alert and file-chooser hooks defer to the library defaults, except the
	// overload taking a platform ValueCallback, which opens a video picker.
	final class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		/**
		 * 打开系统文件选择器选择视频
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		    i.setType("video/*");
		    activity.startActivityForResult(Intent.createChooser(i,"File Chooser"), 100);			
		}

		@Override
		public boolean onShowFileChooser(WebView arg0, com.tencent.smtt.sdk.ValueCallback<Uri[]> arg1,
				FileChooserParams arg2) 
		{
			return super.onShowFileChooser(arg0, arg1, arg2);
		}

		@Override
		public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg, String acceptType,
				String capture) 
		{
			super.openFileChooser(uploadMsg, acceptType, capture);
		}
	}
}
