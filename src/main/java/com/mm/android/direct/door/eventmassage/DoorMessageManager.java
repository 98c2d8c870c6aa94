package com.mm.android.direct.door.eventmassage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The door messages DoorDataCenter stores in the preferences "door_pushMessages", each under its
 * key as "key::alarmType::eventType::deviceId::callId::target::dateTime::read" (read 0 or 1; a
 * message that is no call has the call id "null").
 */
public class DoorMessageManager {
    private static final String PREFERENCE = "door_pushMessages";
    private static DoorMessageManager sInstance;

    public static synchronized DoorMessageManager instance() {
        if (sInstance == null) {
            sInstance = new DoorMessageManager();
        }
        return sInstance;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }

    /** Marks the message stored under key as read; a key that holds no message is left alone. */
    public void readMessageByKey(Context context, String key) {
        String msg = getPreferences(context).getString(key, null);
        if (msg != null) {
            getPreferences(context).edit().putString(key, msg.substring(0, msg.lastIndexOf("::")) + "::1").commit();
        }
    }

    /** The bean of a whole stored message. */
    public DoorMessageBean getDoorMessageBean(String msg) {
        String[] fields = msg.split("::");
        DoorMessageBean bean = new DoorMessageBean();
        bean.mDeviceId = Integer.parseInt(fields[3]);
        bean.mCallID = "null".equals(fields[4]) ? null : fields[4];
        return bean;
    }

    public void deleteMsgsByDeviceId(Context context, int deviceId) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        for (Map.Entry<String, ?> entry : getPreferences(context).getAll().entrySet()) {
            if (entry.getValue() instanceof String
                    && ((String) entry.getValue()).split("::")[3].equals(String.valueOf(deviceId))) {
                editor.remove(entry.getKey());
            }
        }
        editor.commit();
    }
}
