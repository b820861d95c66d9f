/*
 * Receives message broadcasts while an Activity is alive, stores each message, and tells the owner
 * through IMessageUpdate which category changed. A broadcast with a positive flag starts an HTTP
 * fetch of that one message. Otherwise the serialized bean carried in the intent is classified and
 * inserted directly. The offline catch-up asks the server for everything after the last stored
 * timestamp. All storage uses generic helpers that open and close a fresh SQLiteHelperOrm on every
 * call and return -1 or an empty list on SQLException. The constructor registers the receiver, so
 * unRegisterReceiver has to be called before the Activity goes away.
 */
package com.melriren.mobile.edusch.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melriren.EMeetingApplication;
import com.melriren.bean.MessageBean;
import com.melriren.bean.MessageItemBean;
import com.melriren.db.SQLiteHelperOrm;
import com.melriren.util.CONSTANTS;
import com.melriren.util.log.BaseLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageModel {
	Activity activity;
	// 消息更新回调
	IMessageUpdate msgUpdate;
	MessageBroadcastReceiver messageBroadcastReceiver;

	public MessageModel(){}
	/**
	 * Only this constructor registers the receiver; on an instance made with the no-arg
	 * constructor, activity is null and unRegisterReceiver dereferences it.
	 */
	public MessageModel(Activity activity,IMessageUpdate msgUpdate){
		this.activity = activity;
		this.msgUpdate = msgUpdate;
		messageBroadcastReceiver = new MessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("com.hinew.kemi.message");
		this.activity.registerReceiver(messageBroadcastReceiver, intentFilter);
	}
	public void unRegisterReceiver(){
		this.activity.unregisterReceiver(messageBroadcastReceiver);
	}
	
	public interface IMessageUpdate {
		/**
		 * pType is 100 or 101 after HTTP fetches, but the raw ucType for messages that came in a
		 * broadcast.
		 */
		public void UpdateDate(int pType);
	}

	/**
	 * The flag from the broadcast becomes msgid. The response is a wrapper object whose getMsg
	 * holds the single message.
	 */
	public void getMessageByHttpRequit(long flag) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// 请求参数：消息ID
		params.addQueryStringParameter("msgid", String.valueOf(flag));
		// 获取服务器URL
		String url = CONSTANTS.getMessageUrl();
		// 执行请求
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String strJson = responseInfo.result;
				Gson gson = new Gson();
				MessageItemBean messageBean;
				try {
					messageBean = gson.fromJson(strJson, MessageItemBean.MessageItemsBean.class).getMsg();
				} catch (RuntimeException e) { // 错误页、空内容或格式不对：与请求失败一样
					return;
				}
				// insert returns -1 on SQLException, so a store that fails never notifies.
				// Domainid 0 maps to 100, and any other value, e.g. 7, maps to 101.
				if (insert(messageBean) > 0) {
					msgUpdate.UpdateDate(messageBean.getDomainid()==0 ? 100:101);					
				}
			}
		});
	}

	/* 
	 *   方法描述：获取离线消息通过http请求方式
	 */
	public void getOffLineMessageByHttpRequit() {
		// 默认使用当前时间
		String strLastTime = String.valueOf(System.currentTimeMillis());
		// 查询本地已存消息
		List<MessageItemBean> messageBeans = queryForAll(MessageItemBean.class);
		// 判断当前是否有消息
		if (messageBeans.size() != 0)
			// 如果当前有最新记录则以当前最新记录时间为lastTime
			strLastTime = messageBeans.get(messageBeans.size() - 1).getTimestamp();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// 请求参数：用户ID
		params.addQueryStringParameter("userid", String.valueOf(EMeetingApplication.getUlUserID()));
		// 请求参数：无本地消息时为当前时间，否则为最新消息的时间
		params.addQueryStringParameter("lasttime", strLastTime);
		// 获取服务器URL
		String url = CONSTANTS.getOffLineMessageUrl();
		// 执行请求
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String strJson = responseInfo.result;
				Gson gson = new Gson();
				List<MessageItemBean> lstMsg;
				try {
					// getList may yield null when the field is absent, which the check below
					// covers.
					lstMsg = gson.fromJson(strJson, MessageItemBean.MessageBeans.class).getList();
				} catch (RuntimeException e) { // 错误页、空内容或格式不对：与请求失败一样
					return;
				}
				// Both categories are notified because one batch can mix them. The per-item insert
				// results are ignored, so the notifications fire even if every insert failed.
				if (lstMsg != null && lstMsg.size() > 0) {
					for (MessageItemBean messageItemBean : lstMsg)
						insert(messageItemBean);
					// 通知两类消息更新
					msgUpdate.UpdateDate(100);
					msgUpdate.UpdateDate(101);
				}
			}
		});
	}

	public class MessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as -1, so it, like 0 or a negative value, goes to the
			// serialized-bean path.
			long flag = intent.getLongExtra("flag", -1);
			if (flag > 0) { // 表示是为http请求
				getMessageByHttpRequit(flag);
			} else {
				MessageBean msgBean=(MessageBean) intent.getSerializableExtra("messageBean");
				if (msgBean == null) // 广播未带消息时不处理
					return;
				// 按消息类型设置分类
				if (msgBean.getUcType()==14)
					msgBean.setType((byte) 0);				
				// Together with the check for 14 above: ucType 1 maps to type 1, {2,3,5,6,7} to 2,
				// {11,12,13,15,16} to -1, and any other code keeps the type the bean already had.
				if (msgBean.getUcType()==1)
					msgBean.setType((byte) 1);
				if (msgBean.getUcType()==2||
					msgBean.getUcType()==3||
					msgBean.getUcType()==5||
					msgBean.getUcType()==6||
					msgBean.getUcType()==7)
					msgBean.setType((byte) 2);
				if (msgBean.getUcType()==11||
					msgBean.getUcType()==12||
					msgBean.getUcType()==13||
					msgBean.getUcType()==15||
					msgBean.getUcType()==16)
					msgBean.setType((byte) -1); // 其他消息类型
				
					if (msgBean != null) {
						int iMsgCount = insert(msgBean);
						// Notifies with the original ucType, not the mapped type. For example,
						// ucType 3 is stored with type 2 but notifies 3.
						if (iMsgCount > 0)
						   msgUpdate.UpdateDate(msgBean.getUcType());
					}
			}
		}
	}

	/**
	 * The DAO is looked up from the runtime class of po. Returns the rows created, normally 1, or
	 * -1 on SQLException.
	 */
	@SuppressWarnings("unchecked")
	public <T> int insert(T po) {
		int result = -1;
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			Dao<T, Integer> dao = db.getDao((Class<T>) po.getClass());
			result= dao.create(po);
		} catch (SQLException e) {
			BaseLog.print(e.toString());
		} finally {
			if (db!=null)
				db.close();
		}
		return result;
	}

	/**
	 * Deletes by the DAO's id for po's class and returns the rows deleted, or -1 on SQLException.
	 */
	@SuppressWarnings("unchecked")
	public <T> int remove(T po) {
		BaseLog.print("DbHelper--remove(T po)");
		int result = -1;
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			Dao<T, Integer> dao = db.getDao((Class<T>) po.getClass());
			 result=  dao.delete(po);
		} catch (SQLException e) {
			BaseLog.print(e.toString());
		} finally {
			if (db!=null)
				db.close();
		}
		return result;
	}

	/**
	 * Writes po's fields to the row with its id and returns the rows changed, or -1 on
	 * SQLException.
	 */
	@SuppressWarnings("unchecked")
	public <T> int update(T po) {
		BaseLog.print("DbHelper--update(T po)");
		int result = -1;
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			Dao<T, Integer> dao = db.getDao((Class<T>) po.getClass());
			result = dao.update(po);
		} catch (SQLException e) {
			BaseLog.print(e.toString());
		} finally {
			if (db!=null)
				db.close();
		}
		return result;
	}

	/**
	 * 按字段值查询，where 为字段名到值的映射，出错时返回空列表
	 */
	public <T> List<T> queryForFieldValues(Class<T> c, Map<String, Object> where) {
		BaseLog.print("DbHelper--queryForFieldValues(Class<T> c, Map<String, Object> where)");
		// This empty list is what callers get when the query throws.
		List<T> list = new ArrayList<T>();
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			Dao<T, Integer> dao = db.getDao(c);
			list = dao.queryForFieldValues(where);
		} catch (SQLException e) {
			BaseLog.print(e.toString());
		} finally {
			if (db!=null)
				db.close();
		}
		return list;
	}

	/**
	 * Returns every row of c's table, or an empty list on error. The offline fetch takes its last
	 * element as the newest message.
	 */
	public <T> List<T> queryForAll(Class<T> c) {
		BaseLog.print("DbHelper--queryForAll(Class<T> c)");
		List<T> list = new ArrayList<T>();
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			Dao<T, Integer> dao = db.getDao(c);
			list = dao.queryForAll();
		} catch (SQLException e) {
			BaseLog.print(e.toString());
		}finally {
			if (db!=null)
				db.close();
		}
		return list;
	}
}
