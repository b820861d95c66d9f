/*
 * Runs file downloads on a background executor and reports their state to per-id observers on the
 * main thread. One shared manager keeps a map of tasks and a map of observers, both keyed by
 * down_id. download, initialTask and resumeDownLoad add a task and hand it to DownLoadExecutor,
 * while pauseTask, cancelTask and DeleteDownTask set its pause flag and remove it. Each
 * DownLoadTask resumes from the local file's length with an HTTP Range request, appends the bytes
 * and saves the bean after each chunk, and state changes reach observers as Messages that
 * ExecuteHandler routes by the bean's state code.
 */
package com.melriren.download.executors;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.melriren.download.bean.DownLoadBean;
import com.melriren.download.util.DataBaseUtil;
import com.melriren.util.CONSTANTS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownLoadManager {

	/**
	 * Holds one observer per download id; registerObserver keeps the first one registered for an
	 * id and ignores later ones.
	 */
	private Map<String, DownLoadObserver> mObservers = new ConcurrentHashMap<String, DownLoadObserver>();
	/**
	 * Created on the first getInstance call and shared afterwards.
	 */
	private static DownLoadManager instance = null;
	/**
	 * Holds the tasks that are queued or running, keyed by down_id. A key here is what
	 * isTaskRunning reports and what stops initialTask from starting a second task for the same
	 * id.
	 */
	private Map<String, DownLoadTask> mTaskMap = new ConcurrentHashMap<String, DownLoadTask>();
	/**
	 * Built on the main looper, so observer callbacks run on the main thread whatever thread posts
	 * the message.
	 */
	private ExecuteHandler handler = new ExecuteHandler();

	/**
	 * These are the state codes stored in DownLoadBean.down_state. ExecuteHandler maps each of
	 * them except STATE_NONE to one observer callback.
	 */
	public static final int STATE_NONE = -1;
	public static final int STATE_START = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_DOWNLOADED = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_WAITING = 4;
	public static final int STATE_ERROR = 5;
	public static final int STATE_DELETE = 6;
	/**
	 * The last bean that wrote a chunk in any task; Destory saves it as paused.
	 */
	private DownLoadBean down_bean;

	public static DownLoadManager getInstance() {

		if (DownLoadManager.instance == null) {
			DownLoadManager.instance = new DownLoadManager();
		}
		return DownLoadManager.instance;
	}

	public Map<String, DownLoadTask> getDowLoadTask() {
		return mTaskMap;
	}

	/**
	 * 添加注册一个下载的Observer
	 * 
	 * @param downloadId
	 *            下载文件的下载Id
	 * @param observer
	 *            回调的接口
	 */
	public void registerObserver(String downloadId, DownLoadObserver observer) {
		if (!mObservers.containsKey(downloadId)) {
			mObservers.put(downloadId, observer);
		}
	}

	/**
	 * 删除掉所有的监听器
	 */
	public void RemoveObserver() {
		mObservers.clear();
	}

	public void DeleteDownTask(DownLoadBean bean) {
		// Acts only when a task exists for the id; the task is stopped and dropped, and the state is
		// set on both the task's bean and the caller's bean because they can be different objects.
		if (mTaskMap.containsKey(bean.down_id)) {
			DownLoadTask downLoadTask = mTaskMap.get(bean.down_id);
			downLoadTask.pause();
			mTaskMap.remove(bean.down_id);
			downLoadTask.bean.down_state = STATE_DELETE;
			bean.down_state = STATE_DELETE;
			notifyDownloadStateChanged(bean);
			// The file path is the video folder plus down_name, the same path the task writes to.
			DataBaseUtil.DeleteDownLoadById(bean.down_id + "");
			File file = new File(CONSTANTS.MICRO_VIDEO + bean.down_name);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * 判断当前下载，是否存在
	 */
	public boolean isTaskRunning(String id) {
		if (mTaskMap.containsKey(id)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 停止所有下载，并把最后下载中的任务保存为暂停
	 */
	public void Destory() {
		// Only the bean in down_bean is saved as paused, which lets a later handle call resume it
		// through resumeDownLoad.
		DownLoadExecutor.stop();
		mObservers.clear();
		mTaskMap.clear();
		if(down_bean!=null){
			down_bean.down_state = STATE_PAUSED;
			DataBaseUtil.UpdateDownLoadById(down_bean);
		}
	}

	private void notifyDownloadStateChanged(DownLoadBean bean) {
		// Only obj is set on the message, because handleMessage reads everything it needs from the
		// bean.
		Message message = handler.obtainMessage();
		message.obj = bean;
		handler.sendMessage(message);
	}

	@SuppressLint("HandlerLeak")
	private class ExecuteHandler extends Handler {

		private ExecuteHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			DownLoadBean bean = (DownLoadBean) msg.obj;
			// A bean with no registered observer is dropped. The state is read when the message is
			// handled, not when it is posted, so the observer sees any later change to the same
			// bean object; after an incomplete download, for example, it sees down_file_size_ing
			// already reset to 0.
			if (mObservers.containsKey(bean.down_id)) {
				DownLoadObserver ob = mObservers.get(bean.down_id);
				switch (bean.down_state) {
				case STATE_START:
					ob.onStart(bean);
					break;
				case STATE_DOWNLOADING:
					ob.onProgress(bean);
					break;
				case STATE_DOWNLOADED:
					ob.onFinish(bean);
					break;
				case STATE_PAUSED:
					ob.onStop(bean);
					break;
				case STATE_ERROR:
					ob.onError(bean);
					break;
				case STATE_WAITING:
					ob.onPrepare(bean);
					break;
				case STATE_DELETE:
					ob.onDelete(bean);
					break;
				}
			}
		}
	}

	/*
	 * resume download
	 */
	private void resumeDownLoad(DownLoadBean loadBean) {
		if(loadBean==null){
			DataBaseUtil.insertDown(loadBean);
		}
		// Only a paused bean is resumed: it is saved as waiting and then queued, and any other
		// state leaves it untouched.
		if (loadBean.down_state == DownLoadManager.STATE_PAUSED) {
			loadBean.down_state = DownLoadManager.STATE_WAITING;
			DataBaseUtil.UpdateDownLoadById(loadBean);
			DownLoadTask task = new DownLoadTask(loadBean);
			mTaskMap.put(loadBean.down_id + "", task);
			DownLoadExecutor.execute(task);
		}

	}

	/**
	 * 创建任务列表
	 */
	public void initialTask(final DownLoadBean bean) {
		// Restores tasks for beans loaded as downloading or waiting. The check and the put share
		// one lock on mTaskMap, so two calls for the same id start a single task.
		if (bean.down_state == DownLoadManager.STATE_DOWNLOADING) {
			synchronized (mTaskMap) {
				if (mTaskMap.containsKey(bean.down_id + "")) {
					return;
				}
				final DownLoadTask task = new DownLoadTask(bean);
				mTaskMap.put(bean.down_id + "", task);
				DownLoadExecutor.execute(task);
			}
		}
		if (bean.down_state == DownLoadManager.STATE_WAITING) {
			synchronized (mTaskMap) {
				if (!mTaskMap.containsKey(bean.down_id + "")) {
					final DownLoadTask task = new DownLoadTask(bean);
					mTaskMap.put(bean.down_id + "", task);
					DownLoadExecutor.execute(task);
				}
			}
		}
	}

	/**
	 * 创建一个DownLoad任务
	 * 
	 * @param loadBean
	 *            下载文件的配置资料
	 */
	public void download(final DownLoadBean loadBean) {
		if(loadBean==null){
			DataBaseUtil.insertDown(loadBean);
		}
		// A bean still marked as downloading is stored as waiting until its task gets a response.
		// The put replaces any task already mapped to the id.
		if(loadBean.down_state==DownLoadManager.STATE_DOWNLOADING){
			loadBean.down_state = DownLoadManager.STATE_WAITING;
			DataBaseUtil.UpdateDownLoadById(loadBean);
		}
		final DownLoadTask task = new DownLoadTask(loadBean);
		synchronized (mTaskMap) {
			mTaskMap.put(loadBean.down_id + "", task);
		}
		DownLoadExecutor.execute(task);
	}

	/**
	 * 暂停当前任务,或者等待中的任务
	 * 
	 * @param bean
	 *            下载文件
	 */
	public void pauseTask(final DownLoadBean bean) {
		// The paused state is saved before the pause flag is set, so the running task returns from
		// its read loop without writing its state again. onStop is called here only when
		// DownLoadExecutor.cancel returns true.
		if (mTaskMap.containsKey(bean.down_id)) {
			DownLoadTask task = mTaskMap.get(bean.down_id);
			task.bean.down_state = DownLoadManager.STATE_PAUSED;
			DataBaseUtil.UpdateDownLoadById(task.bean);
			mTaskMap.remove(bean.down_id);
			task.pause();
			if (DownLoadExecutor.cancel(task)) {
				DownLoadObserver downLoadObserver = mObservers.get(bean.down_id);
				if (downLoadObserver != null) {
					downLoadObserver.onStop(task.bean);
				}
			}
		}
	}

	/**
	 * 取消任务，并删除记录和已下载的文件
	 * 
	 * @param bean
	 *            下载文件
	 */
	public void cancelTask(DownLoadBean bean) {
		if (mTaskMap.containsKey(bean.down_id)) {
			DownLoadTask task = mTaskMap.get(bean.down_id);
			task.pause();
			mTaskMap.remove(bean.down_id);
			if (DownLoadExecutor.cancel(task)) {
				DownLoadObserver downLoadObserver = mObservers.get(bean.down_id);
				if (downLoadObserver != null) {
					downLoadObserver.onDelete(task.bean);
				}
			}
		}
		// The record and the file are deleted even when no task exists for the id, unlike in
		// DeleteDownTask.
		DataBaseUtil.DeleteDownLoadById(bean.down_id);
		File file = new File(CONSTANTS.MICRO_VIDEO + bean.down_name);
		if (file.exists()) {
			file.delete();
		}
	}

	public void handle(DownLoadBean bean) {
		// Toggles a download: a downloading bean is paused, a paused bean is resumed, and any
		// other state does nothing.
		if (bean.down_state == DownLoadManager.STATE_DOWNLOADING) {
			pauseTask(bean);
		} else if (bean.down_state == DownLoadManager.STATE_PAUSED) {
			resumeDownLoad(bean);
		}
	}

	public class DownLoadTask implements Runnable {

		/**
		 * The field is volatile so that a pause set from another thread is seen by the loop in
		 * run.
		 */
		private volatile boolean isPause = false;
		private DownLoadBean bean;

		public DownLoadTask(DownLoadBean bean) {
			this.bean = bean;
		}

		public void pause() {
			isPause = true;
		}

		@Override
		public void run() {
			File file_complete = new File(CONSTANTS.MICRO_VIDEO);
			if(!file_complete.exists()){
				file_complete.mkdirs();
			}
			File file = new File(CONSTANTS.MICRO_VIDEO + bean.down_name);
			long compeleteSize = 0;
			// A missing file restarts from byte 0, and an existing file's length becomes the
			// resume offset. For example, a 300000-byte partial file sends Range bytes=300000-
			// followed by down_file_size.
			if (!file.exists()) {
				bean.down_file_size_ing = 0;
				try {
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} else {
				compeleteSize = file.length();
			}
			InputStream is = null;
			OutputStream outputStream = null;
			try {
				URL url = new URL(bean.down_file_url);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(30000);
				connection.setRequestMethod("GET");
				// 从已下载的位置继续下载
				connection.setRequestProperty("Range", "bytes=" + compeleteSize + "-" + bean.down_file_size);
				int code = connection.getResponseCode();
				// Only a 206 partial-content answer is appended to the file; any other is an error.
				if (code == HttpURLConnection.HTTP_PARTIAL) {
					outputStream = new FileOutputStream(file, true);
					is = connection.getInputStream();
					// Each read takes up to 102400 bytes, so a 10 MB file needs about 103 reads,
					// each followed by a progress message and a database write.
					byte[] buffer = new byte[1024 * 100];
					int length = -1;
					bean.down_state = DownLoadManager.STATE_DOWNLOADING;
					DataBaseUtil.UpdateDownLoadById(bean);
					while ((length = is.read(buffer)) != -1) {
						Log.w("SEAL", "正在下载数据。。。");
						// A pause returns before the chunk just read is written. finally still
						// closes the streams, and the removal at the end is skipped because the
						// pausing call has already removed the task.
						if (isPause) {
							return;
						}
						down_bean = bean;
						outputStream.write(buffer, 0, length);
						compeleteSize = compeleteSize + length;
						bean.down_file_size_ing = compeleteSize;
						notifyDownloadStateChanged(bean);
						DataBaseUtil.UpdateDownLoadById(bean);
					}
					// Completion is judged only by the received byte count equalling
					// down_file_size. Any difference marks an error and deletes the partial file,
					// so the next attempt starts from byte 0.
					if (bean.down_file_size == bean.down_file_size_ing) {
						bean.down_state = DownLoadManager.STATE_DOWNLOADED;
						System.out.println("下载完成");
						DataBaseUtil.UpdateDownLoadById(bean);
						notifyDownloadStateChanged(bean);
					} else {
						bean.down_state = DownLoadManager.STATE_ERROR;
						DataBaseUtil.UpdateDownLoadById(bean);
						notifyDownloadStateChanged(bean);
						bean.down_file_size_ing = 0;
						file.delete();
					}

				} else {
					Log.e("123456", "不支持断点下载");
					bean.down_state = DownLoadManager.STATE_ERROR;
					DataBaseUtil.UpdateDownLoadById(bean);
					notifyDownloadStateChanged(bean);
				}

			} catch (IOException e) {
				// On an I/O failure the bean is marked as an error, the task is removed so the id
				// can be queued again, and the partial file is kept for a later resume.
				bean.down_state = DownLoadManager.STATE_ERROR;
				DataBaseUtil.UpdateDownLoadById(bean);
				notifyDownloadStateChanged(bean);
				mTaskMap.remove(bean.down_id);
				return;
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			// Reached only when neither an exception nor a pause returned early; an error found above
			// keeps its state, and removing the task lets the id be queued again.
			if (bean.down_state != DownLoadManager.STATE_ERROR) {
				bean.down_state = DownLoadManager.STATE_DOWNLOADED;
				DataBaseUtil.UpdateDownLoadById(bean);
			}
			mTaskMap.remove(bean.down_id);
		}
	}

}
