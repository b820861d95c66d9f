package com.melriren.download.executors;

import com.melriren.download.bean.DownLoadBean;

public interface DownLoadObserver {

	/**
	 * Called for STATE_WAITING.
	 */
	void onPrepare(DownLoadBean bean);

	/**
	 * 开启下载回调
	 * 
	 * @param bean
	 */
	void onStart(DownLoadBean bean);

	/**
	 * 下载中回调
	 * 
	 * @param bean
	 */
	void onProgress(DownLoadBean bean);

	/**
	 * 下载结束
	 * 
	 * @param bean
	 */
	void onFinish(DownLoadBean bean);

	/**
	 * 下载停止
	 * 
	 * @param bean
	 */
	void onStop(DownLoadBean bean);

	/**
	 * 下载错误回调
	 * 
	 * @param bean
	 */
	void onError(DownLoadBean bean);
	
	/**
	 * Called for STATE_DELETE, from the handler or directly by cancelTask.
	 */
	void onDelete(DownLoadBean bean);

}
