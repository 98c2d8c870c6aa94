/*
 * A single public int, so one object serves as both request and reply.
 */
package com.mm.params;

/** Video standard, in and out: 0 PAL, 1 NTSC. */
public class VideoStandar {
	public int videoStandar;
}
