/*
 * Reads, marks and deletes alarm messages in a private preferences file, with keys and fields as
 * the class comment gives them. instance keeps one shared object and rebinds it to the application
 * context on every call, so every caller reaches the same file. Each method that looks inside a
 * message relies on the "::" field layout.
 */
package com.mm.android.direct.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The CCTV alarm messages CCTVDataCenter stores in the preferences "pushMessage": each under its
 * number as key (field 7 of the message), beside the counters "first" and "last". Field 1 is the
 * device id, the last field the read flag (0 unread, 1 read).
 */
public class PushMessageManager {
    private static final String PREFERENCE = "pushMessage";
    private static PushMessageManager sInstance;
    private Context mContext;

    public static synchronized PushMessageManager instance(Context context) {
        if (sInstance == null) {
            sInstance = new PushMessageManager();
        }
        // The context is replaced on every call by the application context, so no Activity passed
        // in is kept.
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }

    /** The stored messages, newest (highest number) first. */
    public List<String> getMessages() {
        List<Integer> keys = new ArrayList<Integer>();
        Map<String, ?> all = getPreferences().getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            // Only String values are read as messages, and each such key must parse as an integer,
            // or Integer.valueOf throws.
            if (entry.getValue() instanceof String) {
                keys.add(Integer.valueOf(entry.getKey()));
            }
        }
        // Keys are sorted as numbers, not text, so "10" comes before "9".
        Collections.sort(keys, Collections.reverseOrder());
        List<String> messages = new ArrayList<String>();
        for (Integer key : keys) {
            messages.add((String) all.get(String.valueOf(key)));
        }
        return messages;
    }

    /** Stores the message as read; returns it with its new read flag. */
    public String readMessage(String msg) {
        // Everything after the last "::" is replaced by 1; for example, "...::0" becomes "...::1".
        String read = msg.substring(0, msg.lastIndexOf("::")) + "::1";
        // The message is written back under its own field 7, overwriting the unread copy. commit
        // writes before the method returns, so an immediate getMessages already sees the change.
        getPreferences().edit().putString(msg.split("::")[7], read).commit();
        return read;
    }

    public void deleteMsgByDeviceId(int deviceId) {
        SharedPreferences.Editor editor = getPreferences().edit();
        for (Map.Entry<String, ?> entry : getPreferences().getAll().entrySet()) {
            // Field 1 is compared as text with the decimal id, so device 12 matches "12" only.
            if (entry.getValue() instanceof String
                    && ((String) entry.getValue()).split("::")[1].equals(String.valueOf(deviceId))) {
                editor.remove(entry.getKey());
            }
        }
        // All removals go through one editor and are written by this single commit.
        editor.commit();
    }
}
