/*
 * A row of alarmchannels. AlarmChannelManager sets num and name directly, while state goes through
 * the accessors.
 */
package com.mm.db;

import java.io.Serializable;

/** An alarm output of a device. */
public class AlarmChannel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The device's output number; default names show it plus one.
	 */
	int num;
	String name;
	private int state;

	public void setNum(int num) {
		this.num = num;
	}

	public String getName() {
		return name;
	}

	/** 1 = on. */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
