/*
 * Persists one download as a row of table_down through ORMLite annotations. A row holds the
 * download's key, its state code, display text, the file's total and received byte counts, the
 * local file name and the source URL.
 */
package com.melriren.download.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "table_down")
public class DownLoadBean implements Comparable<DownLoadBean>{

	/**
	 * The database generates this id on insert; the download manager keys its tasks by down_id,
	 * not by this id.
	 */
	@DatabaseField(generatedId=true)
	public int id;
	/**
	 * 下载文件的唯一标识
	 */
	@DatabaseField
	public String down_id;
	/**
	 * 下载状态 -1 初始化状态 0 开始，1下载中，2下载完成  3暂停    4 等待         5 错误   6 删除
	 */
	@DatabaseField
	public int down_state = -1;
	/**
	 * 微视频名字 （列表显示名字）
	 */
	@DatabaseField
	public String down_name;
	/**
	 * 微视频详细
	 */
	@DatabaseField
	public String down_details;
	/**
	 * 微视频图标
	 */
	@DatabaseField
	public String down_icon;
	/**
	 * 下载文件的总大小
	 */
	@DatabaseField
	public long down_file_size = 0;
	/**
	 * 已经下载的文件大小
	 */
	@DatabaseField
	public long down_file_size_ing = 0;
	/**
	 * 下载文件的名字
	 */
	@DatabaseField
	public String down_store_name;
	/**
	 * 下载文件的url
	 */
	@DatabaseField
	public String down_file_url;
	/**
	 * 文件摘要
	 */
	@DatabaseField
	public String down_abstract;
	
	
	@Override
	public int compareTo(DownLoadBean another) {
		// Every pair compares equal, so a stable sort by this order keeps the input order.
		return 0;
	}

}
