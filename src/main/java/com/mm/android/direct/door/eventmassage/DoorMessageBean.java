/*
 * Plain holder filled by DoorMessageManager from one stored string; it has no logic.
 */
package com.mm.android.direct.door.eventmassage;

/**
 * A stored door message: its key, alarm type, event (the literal "call" for calls, else the
 * label of the sensed event), device, call id (null when the message is no call), time, and
 * whether it was read.
 */
public class DoorMessageBean {
    public String mKey;
    public String mAlarmType;
    public String mEventType;
    public int mDeviceId;
    public String mCallID;
    public String mTime;
    public boolean mRead;
}
