/*
 * Stand-in for the player SDK's camera type: what a play-window cell shows.
 */
package com.mm.Api;

public abstract class Camera {
}
