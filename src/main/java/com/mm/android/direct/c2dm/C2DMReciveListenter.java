/*
 * Declares one callback, onReceive, which passes no data to the listener.
 */
package com.mm.android.direct.c2dm;

/**
 * Told after a data centre has stored and notified a push message, so an open list can refresh.
 */
public interface C2DMReciveListenter {
	void onReceive();
}
