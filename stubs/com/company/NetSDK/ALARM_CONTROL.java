/*
 * Stand-in for the native device SDK: one alarm output's state (index 0-based, state 0 off / 1 on).
 */
package com.company.NetSDK;

import java.io.Serializable;

public class ALARM_CONTROL implements Serializable {
	public int index;
	public int state;
}
