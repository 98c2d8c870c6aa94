/*
 * Adds two door flags that DeviceManager stores in the subscribe and soundOnly columns; the
 * constructor fixes type 1, so these devices are stored as doors.
 */
package com.mm.db;

/** A door station (device type 1). */
public class DoorDevice extends Device {
	private int subscribe;
	private int soundOnly;

	public DoorDevice() {
		setType(1);
	}

	/** 1 when alarm push is subscribed. */
	public int getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(int subscribe) {
		this.subscribe = subscribe;
	}

	/** 0 when the station sends video. */
	public int getSoundOnly() {
		return soundOnly;
	}

	public void setSoundOnly(int soundOnly) {
		this.soundOnly = soundOnly;
	}
}
