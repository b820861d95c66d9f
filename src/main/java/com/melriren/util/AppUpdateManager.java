/*
 * Checks a server for an update download address on a background thread, then lets the caller
 * start that download through the system DownloadManager. checkViseroin stores the first response
 * line in downPath and posts one message to a Handler. The Handler runs on the thread that built
 * this object and forwards the message to the UpdateListener. startUpdate reads downPath, so call
 * it only after updateIsReady has fired. The enqueued download id goes into a static field of
 * DownloadCompleteReceiver.
 */
package com.melriren.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.melriren.mobile.edusch.receivers.DownloadCompleteReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查更新并通过DownloadManager下载安装包。
 * 回调通过弱引用的Handler分发，在创建该对象的线程中执行。
 */
public class AppUpdateManager {
    /**
     * UPDATE_COMPLETED covers "no update found", a bad response and network failure alike.
     */
    private static final int UPDATE_COMPLETED = 2;
    private static final int UPDATE_READY = 1;
    private Context context;
    private UpdateListener listener;
    /**
     * Written by the background thread in checkViseroin and read later by startUpdate; null until
     * a check has succeeded.
     */
    private String downPath;

    public AppUpdateManager(@NonNull Context context, @NonNull UpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A field initializer runs inside the constructor, so the Handler binds to the constructing
     * thread's Looper; that thread must have one.
     */
    private Handler handler = new MyHandler(this);

    /**
     * Static, with only a weak reference, so queued messages do not keep the manager alive; once
     * it is collected, messages are dropped silently.
     */
    private static class MyHandler extends Handler {
        WeakReference<AppUpdateManager> manager;

        public MyHandler(AppUpdateManager manager) {
            this.manager = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            AppUpdateManager manager = this.manager.get();
            if (manager != null){
                switch (msg.what) {
                    case UPDATE_READY:
                        manager.updateReady();
                        break;
                    case UPDATE_COMPLETED:
                        manager.updateCompleted();
                        break;
                }
            }
        }
    }

    private void updateCompleted() {
        listener.updateCompleted();
    }

    private void updateReady() {
        listener.updateIsReady();
    }

    /**
     * The request URL is CONSTANTS.getDownUrl() followed by Viseroin. Each call starts a new
     * thread and ends with exactly one message.
     */
    public void checkViseroin(final String Viseroin) {
        new Thread(new Runnable() {
            public void run() {
                String path= CONSTANTS.getDownUrl()+ Viseroin;
                try {
                    URL url=new URL(path);
                    HttpURLConnection conn=(HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(2000);
                    conn.setRequestMethod("GET");//此处默认是get，可不写
                    InputStream is=conn.getInputStream();
                    BufferedReader reader=new BufferedReader(new InputStreamReader(is));
                    downPath=reader.readLine();
                    reader.close();
                    conn.disconnect();
                    Log.d("MYDEBUG","downPath======"+downPath);
                    if(downPath != null && downPath.toLowerCase().startsWith("http://")){
                        Log.d("MYDEBUG","downPath========"+downPath);
                        handler.sendEmptyMessage(UPDATE_READY);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(UPDATE_COMPLETED);
                    return;
                }
                handler.sendEmptyMessage(UPDATE_COMPLETED);
            }
        }).start();
    }

    public void startUpdate() {
        // Removes any earlier copy at the fixed destination name before the new download is
        // queued.
        File	direct = 	Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File	apkFile = new File(direct, "heycall.apk");
        if(apkFile.exists()){
            apkFile.delete();
        }

        DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Parses downPath as left by the last successful checkViseroin.
        DownloadManager.Request mRqRequest = new DownloadManager.Request(Uri.parse(downPath));

        // 在通知栏中显示
        mRqRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE).setTitle("可米").setDescription("正在下载更新包").
                setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "heycall.apk");
        // The returned id replaces whatever a previous enqueue stored there.
        DownloadCompleteReceiver.downId = mDownloadManager.enqueue(mRqRequest);
    }

    public interface UpdateListener {
        void updateIsReady();
        void updateCompleted();
    }
}
