/*
 * Filled by TalkModule's task and handed to onStartTalkResult.
 */
package com.mm.buss.talk;

/** Why a talk did not start: the login's or the device's error code (0 when it started). */
public class TalkOutParam {
	public int errorCode;
}
