/*
 * Stand-in for the player SDK: a playback camera, playing the channel's recordings from beginTime
 * to endTime (epoch seconds).
 */
package com.mm.Api;

public class DirectPBCamera extends DirectBaseCamera {
	public long beginTime;
	public long endTime;
}
