/*
 * Turns whiteboard data callbacks into Android Handler messages, so the receiving code runs on the
 * Handler's thread instead of the caller's. Each callback that has a body logs its arguments,
 * builds a new Message whose what is a CONSTANTS code for the event, packs its int arguments into
 * a Bundle under fixed keys, and posts it with sendMessage. The Handler given to the constructor
 * is the only receiver, and the message field just holds the most recently built Message.
 */
package com.melriren.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melriren.util.CONSTANTS;
import com.melriren.util.log.BaseLog;

/**
 * Forwards whiteboard notifications to the Handler as messages.
 */
public class WBNotifyImpl implements IWBNotify {
	/**
	 * Target of every posted message; it is used without a null check, so the constructor must be
	 * given a non-null Handler.
	 */
	private Handler mHandler;
	/**
	 * Overwritten by each posting callback, and nothing here reads it after sendMessage, so it
	 * carries no per-event state between calls.
	 */
	private Message message;
	
	public WBNotifyImpl(Handler mHandler){
		super();
		this.mHandler = mHandler;
	}

	/**
	 * 新建绘图对象
	 */
	public void DataInAddObject(int pageid, Object pShape) {
	}

	/**
	 * 删除绘图对象
	 */
	public void DataInDeleteObject(int pageid, int objid, int count) {
		// The Bundle keys pageid, objid and count must match the keys the Handler reads for
		// DATA_IN_DELETE_OBJECT.
		BaseLog.print("WBNotifyImpl.DataInDeleteObject enter pageid="+pageid);
		BaseLog.print("WBNotifyImpl.DataInDeleteObject enter objid="+objid);
		BaseLog.print("WBNotifyImpl.DataInDeleteObject enter count="+count);
		message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("pageid", pageid);
		bundle.putInt("objid", objid);
		bundle.putInt("count", count);
		message.what = CONSTANTS.DATA_IN_DELETE_OBJECT;
		message.setData(bundle);
		mHandler.sendMessage(message);
		BaseLog.print("WBNotifyImpl.DataInDeleteObject exit ");
	}

	/**
	 * The reason argument travels under the key objid, not reason, so the Handler must read it
	 * from objid.
	 */
	public void DataInDeleteAll(int pageid, int reason) {
		BaseLog.print("WBNotifyImpl.DataInDeleteAll enter pageid="+pageid);
		BaseLog.print("WBNotifyImpl.DataInDeleteAll enter objid="+reason);
		message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("pageid", pageid);
		bundle.putInt("objid", reason);
		message.what = CONSTANTS.DATA_IN_DELETE_ALL;
		message.setData(bundle);
		mHandler.sendMessage(message);
		BaseLog.print("WBNotifyImpl.DataInDeleteAll exit ");

	}

	public void DataSetInBackColor(int clr) {
	}

	public void DataInResizePenObject(int pageid, int objid, float fZoom) {
	}

	public void DataInResizeObject(int pageid, int objid, Object pRect) {
	}

	public void DataInImgObjRotate(int pageid, int objid, double angle) {
	}

	public void DataInImgObjZoom(Object pRectOld, Object pRectCur) {
	}

	public void DataInZoomWndMove(Object rc, int view) {
	}

	/**
	 * Coordinates are forwarded as given under the keys x and y; no scaling or page conversion
	 * happens here.
	 */
	public void DataInMoveObject(int pageid, int objid, int x, int y) {
		BaseLog.print("DataInMoveObject enter");
		BaseLog.print("pageid="+pageid);
		BaseLog.print("getStartX.objid="+objid);
		BaseLog.print("getStartX.x="+x);
		BaseLog.print("getStartX.y="+y);
		message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("pageid", pageid);
		bundle.putInt("objid", objid);
		bundle.putInt("x", x);
		bundle.putInt("y", y);
		message.what = CONSTANTS.DATA_IN_MOVE_OBJECT;
		message.setData(bundle);
		mHandler.sendMessage(message);
	}

	public void DataInColorChanged(int pageid, int objid, int clr) {
		BaseLog.print("DDDDDDDDDDDDDataInColorChanged enter");
		BaseLog.print("pageid="+pageid);
		BaseLog.print("objid="+objid);
		BaseLog.print("clr="+clr);
		// Logs the colour as unsigned hex, for example clr -16776961 prints ff0000ff, which is
		// easier to read than the signed decimal.
		BaseLog.print("clr Integer.toHexString="+Integer.toHexString(clr));
		message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("pageid", pageid);
		bundle.putInt("objid", objid);
		bundle.putInt("clr", clr);
		message.what = CONSTANTS.DATA_IN_COLOR_CHANGED;
		message.setData(bundle);
		mHandler.sendMessage(message);
		BaseLog.print("DDDDDDDDDDDDDataInColorChanged exit");
	}

	public void DataInFontChanged(int pageid, int objid, Object pFont) {
		
	}

	/**
	 * Same pattern as the colour callback, with the new width under the key width.
	 */
	public void DataInLineWidthChanged(int pageid, int objid, int width) {
		BaseLog.print("DataInLineWidthChanged enter");
		BaseLog.print("pageid="+pageid);
		BaseLog.print("objid="+objid);
		BaseLog.print("width="+width);
		message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("pageid", pageid);
		bundle.putInt("objid", objid);
		bundle.putInt("width", width);
		message.what = CONSTANTS.DATA_IN_LINE_WIDTH_CHANGED;
		message.setData(bundle);
		mHandler.sendMessage(message);
		BaseLog.print("DataInLineWidthChanged exit");
	}

	public void DataInTextChanged(int pageid, int objid, char text) {
	}

	public void DataInScroll(boolean bHorz, int nPercent) {
	}

	public void DataInPointerCmd(char cmd, int x, int y) {
	}

	/**
	 * Only pageNo is forwarded, under the key page; actionType is logged but not put in the
	 * Bundle, so receivers see the page number alone.
	 */
	public void DataInPageCmd(char actionType, int pageNo) {
			BaseLog.print("cmd="+actionType+"....page="+pageNo);
			message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("page", pageNo);
			message.what = CONSTANTS.DATA_IN_PAGE_CMD;
			message.setData(bundle);
			mHandler.sendMessage(message);
			
	}

	public void DataInLoadFile(char len) {

	}

	public void DataInLocked(char locked) {

	}

	public void OnOpenMeetingWB(Object pObj) {

	}

	public void OnCloseMeetingWB() {

	}


}
