/*
 * Stand-in for the renderer's window-component interface (player SDK, not available here): the
 * toolbar-button flashing of a play-window cell. Buttons are numbered from 0 by the caller.
 */
package com.mm.uc;

public interface IWindowComponent {
	enum FlashMode {
		Normal
	}

	void startToolbarBtnFlash(int winIndex, int button, FlashMode mode);

	void stopToolbarBtnFlash(int winIndex, int button, FlashMode mode);
}
