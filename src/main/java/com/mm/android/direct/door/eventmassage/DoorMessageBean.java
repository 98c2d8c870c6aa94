package com.mm.android.direct.door.eventmassage;

/**
 * A stored door message as the door screens use it: its device and the call id (null when the
 * message is no call).
 */
public class DoorMessageBean {
    public int mDeviceId;
    public String mCallID;
}
