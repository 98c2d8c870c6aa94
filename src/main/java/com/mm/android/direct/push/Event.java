/*
 * Holds no state; the constructor ignores the initial state it is given.
 */
package com.mm.android.direct.push;

/**
 * The event object PushHelper creates with its initial state; nothing waits on it.
 */
public class Event {

    public Event(boolean initialState) {
    }
}
