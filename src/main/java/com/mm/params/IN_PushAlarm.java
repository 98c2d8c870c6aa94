/*
 * Fields only, filled by the caller. mapPushList is a HashMap, so the alarm types keep no order.
 * String fields left unset stay null.
 */
package com.mm.params;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An alarm-push subscription of this phone (strRegisterId) on a device: alarm types and their
 * channels (mapPushList, null list: the type has no channels), valid for nPeriodOfValidity.
 */
public class IN_PushAlarm {
	public int nProtocolVersion;
	public String strRegisterId;
	public String strDeveloperEmail;
	public String strDeveloperPassword;
	public String strPushServerAddress;
	public String strPushServerAddressMain;
	public long nPeriodOfValidity;
	public HashMap<String, ArrayList<Integer>> mapPushList;
	public String strDevID;
	public String strDevName;
	public String strConfigName;
	public String strAppID;
	public String strNoAnsweredNumbers;
}
