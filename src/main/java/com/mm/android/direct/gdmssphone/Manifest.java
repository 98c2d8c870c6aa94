/*
 * Declares the push-message permission name as a constant.
 */
package com.mm.android.direct.gdmssphone;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.mm.android.direct.intelbrasPlus.permission.C2D_MESSAGE";
	}
}
