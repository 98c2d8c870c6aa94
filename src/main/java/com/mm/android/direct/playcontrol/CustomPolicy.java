package com.mm.android.direct.playcontrol;

import com.mm.uc.IWindowPolicy;

/**
 * The phone screens' layout and gesture policy for a play window.
 */
public class CustomPolicy implements IWindowPolicy {
}
