/*
 * DoorDataCenter writes the strings; this class only reads them, rewrites the read flag and
 * removes them. Every call reads the preferences afresh, so nothing is cached between calls and
 * the fragment's list is always rebuilt from storage.
 */
package com.mm.android.direct.door.eventmassage;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.android.direct.c2dm.DoorDataCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The door messages DoorDataCenter stores in the preferences DOOR_PUSH_MSG, each under its
 * key as "key::alarmType::eventType::deviceId::callId::target::dateTime::read" (read 0 or 1; a
 * message that is no call has the call id "null").
 */
public class DoorMessageManager {
    private static DoorMessageManager sInstance;

    /**
     * Created lazily under a lock, so all threads share one instance; it holds no state of its
     * own.
     */
    public static synchronized DoorMessageManager instance() {
        if (sInstance == null) {
            sInstance = new DoorMessageManager();
        }
        return sInstance;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(DoorDataCenter.DOOR_PUSH_MSG, Context.MODE_PRIVATE);
    }

    /** Marks the message stored under key as read; a key that holds no message is left alone. */
    public void readMessageByKey(Context context, String key) {
        String msg = getPreferences(context).getString(key, null);
        if (msg != null) {
            // Replaces everything after the last "::" with 1 and commits at once; for example, an
            // ending of ::0 becomes ::1.
            getPreferences(context).edit().putString(key, msg.substring(0, msg.lastIndexOf("::")) + "::1").commit();
        }
    }

    /** The bean of a whole stored message. */
    public DoorMessageBean getDoorMessageBean(String msg) {
        // Indexes follow the stored order: 0 is the key, 3 the device id, 6 the time and 7 the
        // read flag.
        String[] fields = msg.split("::");
        DoorMessageBean bean = new DoorMessageBean();
        bean.mKey = fields[0];
        bean.mAlarmType = fields[1];
        bean.mEventType = fields[2];
        bean.mDeviceId = Integer.parseInt(fields[3]);
        bean.mCallID = "null".equals(fields[4]) ? null : fields[4];
        bean.mTime = fields[6];
        bean.mRead = "1".equals(fields[7]);
        return bean;
    }

    /** Every stored message, the newest (highest key) first. */
    public List<DoorMessageBean> getDoorMessages(Context context) {
        List<DoorMessageBean> beans = new ArrayList<DoorMessageBean>();
        for (Object value : getPreferences(context).getAll().values()) {
            // Values of any other type in these preferences are skipped.
            if (value instanceof String) {
                beans.add(getDoorMessageBean((String) value));
            }
        }
        Collections.sort(beans, new Comparator<DoorMessageBean>() {
            @Override
            public int compare(DoorMessageBean a, DoorMessageBean b) {
                // Keys compare as numbers, so 12 comes before 3, where string order would put 3
                // first.
                return Integer.parseInt(b.mKey) - Integer.parseInt(a.mKey);
            }
        });
        return beans;
    }

    public void deleteMsgsByDeviceId(Context context, int deviceId) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // Removals go into one editor and are committed together after the scan, so the map being
        // read is never changed during it.
        for (Map.Entry<String, ?> entry : getPreferences(context).getAll().entrySet()) {
            if (entry.getValue() instanceof String
                    && ((String) entry.getValue()).split("::")[3].equals(String.valueOf(deviceId))) {
                editor.remove(entry.getKey());
            }
        }
        editor.commit();
    }
}
