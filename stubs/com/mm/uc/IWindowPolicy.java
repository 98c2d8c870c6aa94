/*
 * Stand-in for the renderer's window-policy type (player SDK, not available here). The app's
 * policy is handed to PlayWindow.setWindowPolicy; the stand-in keeps its own fixed layout and
 * gestures, so the policy declares nothing.
 */
package com.mm.uc;

public interface IWindowPolicy {
}
