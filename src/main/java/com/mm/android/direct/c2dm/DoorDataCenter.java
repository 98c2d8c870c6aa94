/*
 * Handles push messages for devices of type 1 (door) as a singleton. It uses the same flow and the
 * same record queue as the CCTV handler, but in the separate "door_pushMessages" preferences and
 * with a different record layout. Trimming deletes no files. For call events, showNotification
 * first checks the app's process importance: it opens the call screen directly when the app is in
 * the foreground, and otherwise posts a notification with a call sound. Other events always post a
 * standard notification.
 */
package com.mm.android.direct.c2dm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.door.DoorCallActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.StringUtility;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 门禁设备推送事件处理类
 * 
 */

public class DoorDataCenter extends BaseDataCenter {
	private static DoorDataCenter doorDataCenter;
	private static final int MESSAGECOUNT = 52;
	private boolean isVTOCallEvent = false;
	/**
	 * Codes returned by getAPPStatus to choose how showNotification presents a call.
	 */
	public static final int STATUS_FOREGROUND = 2;
	public static final int STATUS_BACKGROUND = 3;
	public static final int STATUS_NOT_LAUNCHED = 1;

	public static final String DOOR_PUSH_MSG = "door_pushMessages";

	public synchronized static DoorDataCenter instance() {
		if (doorDataCenter == null) {
			doorDataCenter = new DoorDataCenter();
		}
		return doorDataCenter;
	}

	@Override
	protected void checkMsgNum(Context context) {
		String deleteMsg;
		SharedPreferences shareData = context.getSharedPreferences(
				DOOR_PUSH_MSG, Context.MODE_PRIVATE);
		int first = shareData.getInt("first", 0);
		int last = shareData.getInt("last", 0);
		SharedPreferences.Editor editor = shareData.edit();
		Map<String, ?> pushMap = shareData.getAll();
		if (pushMap.size() >= MESSAGECOUNT) {
			LogHelper.d("", "door over count", null);
			// Same oldest-key search as the CCTV trimming, bounded by last.
			while (!pushMap.containsKey(String.valueOf(first)) && ++first <= last) {
			}
			deleteMsg = (String) pushMap.get(String.valueOf(first));
			if (deleteMsg != null) {
				editor.remove(String.valueOf(first));
				first += 1;
				editor.putInt("first", first);
				editor.commit();
			} else {
				LogHelper.d("", "door delete push msg error", null);
			}
		}
	}

	@Override
	protected String packageAndsavePushMsg(Context context) {
		SharedPreferences shareData = context.getSharedPreferences(
				DOOR_PUSH_MSG, Context.MODE_PRIVATE);
		int last = shareData.getInt("last", 0);
		SharedPreferences.Editor editor = shareData.edit();
		String eventType = "call";
		// For profile alarms, the stored event type is the display string for the SenseMethod. All
		// other events store "call".
		if (msgHolder.mStrAlarmType.equals("ProfileAlarmTransmit")) {
			eventType = StringUtility.getAlarmStringByType(context, msgHolder.mSenseMethod);
		}
		// The 8-field record starts with its own index, for example
		// "5::NoAnswerCall::call::<deviceId>::<callId>::<target>::<time>::0".
		String msg = last + "::" + msgHolder.mStrAlarmType + "::" + eventType
				+ "::" + msgHolder.mDeviceId + "::" + msgHolder.mCallID + "::"
				+ msgHolder.mTarget + "::" + msgHolder.mStrDateTime
				+ "::0";
		LogHelper.d("", "deal message : " + msg, null);
		String key = String.valueOf(last);
		editor.putString(key, msg);
		last = last + 1;
		if (last == 1) {
			editor.putInt("first", 0);
		}
		editor.putInt("last", last);
		editor.commit();
		return msg;
	}

	@Override
	protected void showNotification(Context context, String packageMsg) {
		String eventType = msgHolder.mStrAlarmType;
		// Profile alarms are titled by their SenseMethod rather than the generic alarm type.
		if (msgHolder.mStrAlarmType.equals("ProfileAlarmTransmit")) {
			eventType = msgHolder.mSenseMethod;
		}
		String strTitle = StringUtility.getAlarmStringByType(context, eventType);
		strTitle = strTitle + "    " + msgHolder.mStrDevName;
		if (isVTOCallEvent) {
			int appStatue = getAPPStatus(context);
			switch (appStatue) {
				// When the app is not running or only in the background, the call is surfaced
				// through a notification that opens MainActivity flagged as a background call.
				case STATUS_NOT_LAUNCHED:
				case STATUS_BACKGROUND:
					LogHelper.d("", "", null);
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("source", 8);
					intent.putExtra("type", true);
					intent.putExtra("msg", packageMsg);
					intent.putExtra("NoAnswerCall", true);
					intent.putExtra("status_background", true);
					intent.setClass(context, MainActivity.class);
					setNotification(context, strTitle, intent, true); //显示通知
				break;
				// In the foreground no notification is posted. The call screen is started from the
				// main activity only if one is registered.
				case STATUS_FOREGROUND:
					LogHelper.d("", "", null);
					Intent callIntent = new Intent();
					callIntent.putExtra("type", true);
					callIntent.putExtra("msg", packageMsg);
					callIntent.putExtra("NoAnswerCall", true);
					callIntent.setClass(context, DoorCallActivity.class);
					if (MyApplication.getInstance().getMainActivity() != null) {
						MyApplication.getInstance().getMainActivity()
								.startActivity(callIntent);
					}
					break;
			default:
				break;
			}
		} else {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("source", 8);
			intent.putExtra("type", true);
			intent.putExtra("msg", packageMsg);
			intent.putExtra("NoAnswerCall", false);
			intent.setClass(context, MainActivity.class);
			setNotification(context, strTitle, intent, false); //显示通知
		}
		// The listener fires after every branch, including a foreground call where no activity
		// could be started.
		if (mListener != null) {
			mListener.onReceive();
		}
	}

	@Override
	protected PushMsgHolder parsePushMsg(String msg) {
		isVTOCallEvent = false;
		PushMsgHolder holder = new PushMsgHolder();
		String[] pushMsgs = msg.split("(?=\\{)", 2);
		String[] pushOldMsg = pushMsgs[0].split("::");
		holder.mStrDevName = pushOldMsg[0];
		holder.mStrUID = pushOldMsg[1];
		holder.mStrChnNum = pushOldMsg[2];
		holder.mStrAlarmType = pushOldMsg[3];
		holder.mStrDateTime = pushOldMsg[4];
		Device device = DeviceManager.instance().getDeviceByUID(holder.mStrUID);
		// Door devices skip the channel clamp and the push-item lookup that the CCTV handler
		// applies.
		if (device != null && device.getType() == 1) {
			holder.mIsBelong = true;
			holder.mDeviceId = device.getId();
			holder.mStrDevName = device.getDeviceName();
			if (pushMsgs.length == 2) {
				try {
					JSONObject eventDetail = new JSONObject(pushMsgs[1]);
					if (eventDetail != null) {
						JSONObject data = eventDetail
								.getJSONObject("EventDetail");
						if (data != null) {
							if (holder.mStrAlarmType.equals("NoAnswerCall")) {
								isVTOCallEvent = true;
								holder.mTarget = pushOldMsg[5];
								holder.mCallID = data.getString("CallId");
							} else if (holder.mStrAlarmType.equals("CallNoAnswered")) {
								isVTOCallEvent = true;
								holder.mTarget = "NULL";
								holder.mCallID = data.getString("CallId");
							} else if (holder.mStrAlarmType.equals("ProfileAlarmTransmit")) {
								holder.mSenseMethod = data.getString("SenseMethod");
							}
						}
					}

				} catch (JSONException e) {
					holder.mIsBelong = false;
					e.printStackTrace();
					LogHelper.d("", "", null);
				}
			} else {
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
		} else {
			holder.mIsBelong = false;
		}
		return holder;
	}

	private void setNotification(Context context, String title,
			Intent intent, boolean isCall) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		builder.setTicker(title).setVibrate(new long[] {});
		builder.setSmallIcon(R.drawable.small_base_icon);
		// Call notifications get a sound URI built from the package name. Other notifications use
		// the default sound.
		if (isCall) {
			builder.setSound(Uri.parse("android.resource://"
					+ context.getPackageName()));
		} else {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(
				context,
				0,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The channel id must be set before build, because the notification is built only once
		// below.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
			notificationManager.createNotificationChannel(new NotificationChannel("Alarm", "Alarm", NotificationManager.IMPORTANCE_HIGH));
			builder.setChannelId("Alarm");
		}
		Notification notification = builder.setContentIntent(contentIntent).setContentTitle(title).setContentText(msgHolder.mStrDateTime).build();
		// Assigning rather than OR-ing sets FLAG_AUTO_CANCEL as the only flag, replacing any flags
		// the builder produced.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// This uses the same fixed id as the CCTV handler, so door and CCTV notifications replace
		// each other.
		notificationManager.notify(com.mm.photoview.R.string.app_name, notification);
	}

	/**
	 * Returns the status for the first running process whose name ends with the package name.
	 * BACKGROUND or SERVICE importance counts as background, any other importance counts as
	 * foreground, and no match means the app is not launched.
	 */
	private int getAPPStatus(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> rapis = mActivityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo rapi : rapis) {
			if (rapi.processName.endsWith(context.getPackageName())) {
				LogHelper.d("", ""
						 + rapi.processName + ",importance\ufffd\ufffd"
						+ rapi.importance, null);
				if ((rapi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
						|| (rapi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE)) {
					return STATUS_BACKGROUND;
				} else {
					return STATUS_FOREGROUND;
				}
			}
		}
		return STATUS_NOT_LAUNCHED;
	}
}
