/*
 * Stand-in for the player SDK: a live (real-time) camera.
 */
package com.mm.Api;

public class DirectRTCamera extends DirectBaseCamera {
}
