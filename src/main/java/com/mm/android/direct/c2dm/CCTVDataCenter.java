/*
 * Handles push messages for devices of type 0 (CCTV) as a singleton. parsePushMsg fills the holder
 * and also sets the isVTOCallEvent and pushItem fields; checkMsgNum, packageAndsavePushMsg and
 * showNotification then read that shared state. Saved messages form a queue in the "pushMessage"
 * preferences: keys "0", "1", … hold "::"-joined records, and the "first" and "last" ints mark the
 * oldest and the next index. Trimming removes the oldest record and its image folder, then the new
 * record is saved and a notification is posted.
 */
package com.mm.android.direct.c2dm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.StringUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.logic.utility.TimeUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * CCTV推送事件处理类
 * 
 */

public class CCTVDataCenter extends BaseDataCenter {
	private static CCTVDataCenter cctvDataCenter;
	/**
	 * Compared with the total key count, which also includes the "first" and "last" ints: with
	 * records 0..49 plus those two keys the size is 52, so saving message 51 first drops the
	 * oldest.
	 */
	private static final int MESSAGECOUNT = 52;
	/**
	 * Both fields are written by parsePushMsg and read by the later steps, so they are only valid
	 * within one handleMessage call.
	 */
	private boolean isVTOCallEvent = false;
	private PushItem pushItem = null;

	private static final String PREFERENCE = "pushMessage";

	private CCTVDataCenter() {
		super();
		LogHelper.d("", "", null);
	}

	public synchronized static CCTVDataCenter instance() {
		if (cctvDataCenter == null) {
			cctvDataCenter = new CCTVDataCenter();
		}
		return cctvDataCenter;
	}

	/**
	 * 检查当前消息条数,若超过50条，删除之前消息
	 * 
	 */

	@Override
	protected void checkMsgNum(Context context) {
		String deleteMsg;
		SharedPreferences shareData = context.getSharedPreferences(PREFERENCE,
				Context.MODE_PRIVATE);
		int first = shareData.getInt("first", 0);
		int last = shareData.getInt("last", 0);
		SharedPreferences.Editor editor = shareData.edit();
		Map<String, ?> pushMap = shareData.getAll();
		if (pushMap.size() >= MESSAGECOUNT) {
			LogHelper.d("", "over count", null);
			// Advances first past keys that are no longer stored, stopping at the first stored key
			// or once first passes last.
			while (!pushMap.containsKey(String.valueOf(first)) && ++first <= last) {
			}
			deleteMsg = (String) pushMap.get(String.valueOf(first));
			if (deleteMsg != null) {
				// Index 4 is the date-time and index 5 is the push item id, the same positions
				// used by packageAndsavePushMsg for both record layouts.
				String[] delelePushMsg = deleteMsg.split("::");
				String deleteDateTime = delelePushMsg[4];
				String pushId = delelePushMsg[5];
				String path = context.getPackageName();
				// The substring keeps the dot: package "a.b.c" gives ".c", so the folder becomes
				// "sdcard/.c/pushImage/…".
				path = path.substring(path.lastIndexOf("."));
				final String PREFERENCENAME = "demoDevice";
				SharedPreferences demoPrefs = context.getSharedPreferences(
						PREFERENCENAME, Context.MODE_PRIVATE);
				String storedPushId = demoPrefs.getString("pushId", null);
				String alarmTime = TimeUtils.getConStringByString(
						deleteDateTime, "yyyy-MM-dd HH:mm:ss");
				// The alarm's images are grouped by the stored demo push id, the record's push id
				// and the reformatted alarm time, and this whole folder is deleted with the
				// record.
				String filePath = "sdcard/" + path + "/pushImage/" + storedPushId + "/" + pushId
						+ "/" + alarmTime + "/";
				UIUtility.DeleteFolder(filePath);
				// Only one record is removed per message, which keeps the count steady once the
				// limit is reached.
				editor.remove(String.valueOf(first));
				first += 1;
				editor.putInt("first", first);
				editor.commit();
			} else {
				LogHelper.d("", "delete push msg error", null);
			}
		}

	}

	/**
	 * 推送消息封装，并保存消息队列
	 * 
	 */

	@Override
	protected String packageAndsavePushMsg(Context context) {
		String msg = "";
		SharedPreferences shareData = context.getSharedPreferences(PREFERENCE,
				Context.MODE_PRIVATE);
		int last = shareData.getInt("last", 0);
		SharedPreferences.Editor editor = shareData.edit();
		// Call records have 11 fields, adding target and call id before the trailing "0". Other
		// records have 9. The own index ("last") sits at position 7 in both.
		if(isVTOCallEvent) {
			msg = msgHolder.mStrDevName + "::" + msgHolder.mDeviceId + "::"
				+ msgHolder.mStrChnNum + "::" + msgHolder.mStrAlarmType + "::"
				+ msgHolder.mStrDateTime + "::" + pushItem.getId() + "::"
				+ pushItem.getPushType() + "::" + last
				+ "::" + msgHolder.mTarget + "::" + msgHolder.mCallID + "::0";
		}
		else {
			msg = msgHolder.mStrDevName + "::" + msgHolder.mDeviceId + "::"
				+ msgHolder.mStrChnNum + "::" + msgHolder.mStrAlarmType + "::"
				+ msgHolder.mStrDateTime + "::" + pushItem.getId() + "::"
				+ pushItem.getPushType() + "::" + last + "::0";
		}
		LogHelper.d("", "deal message : " + msg, null);
		String key = String.valueOf(last);
		editor.putString(key, msg);
		last = last + 1;
		// When last becomes 1, this was the first record ever written, so first is set to 0 to
		// start the queue.
		if (last == 1) {
			editor.putInt("first", 0);
		}
		editor.putInt("last", last);
		editor.commit();
		return msg;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void showNotification(Context context, String packageMsg) {
		Notification.Builder builder = new Notification.Builder(context);
		CharSequence strTitle = StringUtility.getAlarmStringByType(context, msgHolder.mStrAlarmType);
		strTitle = strTitle + "    " + msgHolder.mStrDevName;
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		builder.setTicker(strTitle.toString()).setDefaults(Notification.DEFAULT_SOUND)
				.setVibrate(new long[] {});
		builder.setSmallIcon(R.drawable.small_base_icon);
		Intent i = new Intent();
		i.putExtra("type", true);
		i.putExtra("msg", packageMsg);
		// pushItem comes from the parsePushMsg call for this same message.
		i.putExtra("pushType", pushItem.getPushType());
		i.putExtra("source", 7);
		if (isVTOCallEvent) {
			i.putExtra("NoAnswerCall", true);
		}
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setClass(context, MainActivity.class);
		// Request code 0 combined with FLAG_UPDATE_CURRENT means a newer alarm replaces the extras
		// of any earlier pending intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = builder.setContentIntent(contentIntent)
				.setContentTitle(strTitle).setContentText(msgHolder.mStrDateTime)
				.build();
		//Android 8.0 通知栏权限适配
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
			NotificationChannel channel = new NotificationChannel("Alarm", "Alarm", NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
			notification = builder.setChannelId("Alarm").build();
		}
		// The fixed id means each new alarm replaces the notification already showing.
		notificationManager.notify(com.mm.photoview.R.string.app_name, notification);
		if (mListener != null) {
			mListener.onReceive();
		}
	}

	@Override
	protected PushMsgHolder parsePushMsg(String msg) {
		isVTOCallEvent = false;
		PushMsgHolder holder = new PushMsgHolder();
		// The lookahead splits just before the first "{" and keeps the brace: "A::U::2::T::D{…}"
		// gives "A::U::2::T::D" and "{…}".
		String[] pushMsgs = msg.split("(?=\\{)", 2);
		String[] pushOldMsg = pushMsgs[0].split("::");
		holder.mStrDevName = pushOldMsg[0];
		holder.mStrUID = pushOldMsg[1];
		holder.mStrChnNum = pushOldMsg[2];
		holder.mStrAlarmType = pushOldMsg[3];
		holder.mStrDateTime = pushOldMsg[4];
		Device device = DeviceManager.instance().getDeviceByUID(holder.mStrUID);
		// Both data centers receive every message. The device type decides which one keeps it, and
		// a UID that is not found is rejected.
		if (device != null && device.getType() == 0) {
			holder.mIsBelong = true;
			holder.mDeviceId = device.getId();
			holder.mStrDevName = device.getDeviceName();
			int channelNum = device.getChannelCount();
			// Clamps the channel to the device's last index: with 4 channels, a pushed channel 6
			// becomes 3. A non-numeric channel throws here.
			if ((channelNum - 1) < Integer.valueOf(holder.mStrChnNum)) {
				holder.mStrChnNum = String.valueOf(channelNum - 1);
			}
			if (pushMsgs.length == 2) {
				try {
					JSONObject eventDetail = new JSONObject(pushMsgs[1]);
					if (eventDetail != null) {
						JSONObject data = eventDetail
								.getJSONObject("EventDetail");
						if(data != null) {
							if (holder.mStrAlarmType
									.equals("NoAnswerCall")) {
								isVTOCallEvent = true;
								holder.mTarget = pushOldMsg[5];
								holder.mCallID = data
										.getString("CallId");
							}
							else if (holder.mStrAlarmType
									.equals("CallNoAnswered")) {
								isVTOCallEvent = true;
								holder.mTarget = "NULL";
								holder.mCallID = data
										.getString("CallId");
							}
							else if(holder.mStrAlarmType.equals("ProfileAlarmTransmit")){
								holder.mSenseMethod = data.getString("SenseMethod");
							}
						}
					} 
				} catch (JSONException e) {
					holder.mIsBelong = false;
					e.printStackTrace();
					LogHelper.d("", "", null);
				}
			}
			else {
				// Without a JSON part, call details come from extra "::" fields: NoAnswerCall uses
				// fields 5 and 6, and CallNoAnswered uses field 5.
				if (holder.mStrAlarmType.equals("NoAnswerCall")) {
					isVTOCallEvent = true;
					holder.mTarget = pushOldMsg[5];
					holder.mCallID = pushOldMsg[6];
				} else if (holder.mStrAlarmType
						.equals("CallNoAnswered")) {
					isVTOCallEvent = true;
					holder.mTarget = "NULL";
					holder.mCallID = pushOldMsg[5];
				}
			}
			Channel channel = ChannelManager.instance()
					.getChannelByDIDAndNum(holder.mDeviceId,
							Integer.valueOf(holder.mStrChnNum));
			pushItem = PushManager
					.instance()
					.getPushItemByChannelIDAndType(channel.getId(),
							holder.mStrAlarmType);
			// A message is kept only if a push item exists for this channel and alarm type.
			if (pushItem == null) {
				holder.mIsBelong = false;
			}
		} else {
			holder.mIsBelong = false;
		}
		return holder;
	}

}
