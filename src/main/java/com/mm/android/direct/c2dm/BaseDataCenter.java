/*
 * Defines the fixed sequence for one push message: handleMessage keeps the raw text, has the
 * subclass parse it into a PushMsgHolder, and only if the holder is marked as belonging runs the
 * subclass's trim, save and notify steps in that order. The later steps read the parsed holder
 * from the shared msgHolder field.
 */
package com.mm.android.direct.c2dm;

import android.content.Context;

import com.mm.android.dahua.utility.LogHelper;

/**
 * 
 * C2DM push 统一数据
 * 
 */
public abstract class BaseDataCenter implements IDataCenter{
	protected String pushMsg;
	protected C2DMReciveListenter mListener = null;
	protected PushMsgHolder msgHolder;
	
	public BaseDataCenter() {
		LogHelper.d("push", "", null);
		msgHolder = new PushMsgHolder();
	}

	public void setReciveListener(C2DMReciveListenter listener) {
		mListener = listener;
	}
	
	/**
	 * 推送消息处理
	 */
	@Override
	public void handleMessage(Context context, String msg) {
		pushMsg = msg;
		// The holder is replaced on every call, so the three steps below always see this message's
		// fields and never the previous one's.
		msgHolder = parsePushMsg(msg); //解析消息
		if(msgHolder.mIsBelong) { //判断是否属于本账号的设备
			checkMsgNum(context); //消息数量控制，删除超过52条的
			String packageMsg = packageAndsavePushMsg(context); //封装推送消息
			showNotification(context, packageMsg); //显示通知
		}
	}
	
	/**
	 * 推送消息数量检查
	 */
	protected abstract void checkMsgNum(Context context);

	/**
	 * 消息封装
	 */
	protected abstract String packageAndsavePushMsg(Context context);

	/**
	 * 推送通知处理
	 */
	protected abstract void showNotification(Context context, String packageMsg);

	/**
	 * 解析消息
	 */
	protected abstract PushMsgHolder parsePushMsg(String msg);
}
