/*
 * Stand-in for the HiPermission helper (library not served here): asks the platform whether the
 * permission is held; granted calls onGuarantee, refused calls onDeny, then onFinish. No
 * explanation dialog is shown, so its title and message are not used.
 */
package me.weyye.hipermission;

import android.content.Context;
import android.content.pm.PackageManager;

public final class HiPermission {
	private final Context mContext;

	private HiPermission(Context context) {
		mContext = context;
	}

	public static HiPermission create(Context context) {
		return new HiPermission(context);
	}

	public static boolean checkPermission(Context context, String permission) {
		return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public HiPermission title(String title) {
		return this;
	}

	public HiPermission msg(String msg) {
		return this;
	}

	/**
	 * Only checks the current grant and never asks the user, unlike HiPermission, which requests
	 * the permission at runtime.
	 */
	public void checkSinglePermission(String permission, PermissionCallback callback) {
		if (checkPermission(mContext, permission)) {
			callback.onGuarantee(permission, 0);
		} else {
			callback.onDeny(permission, 0);
		}
		callback.onFinish();
	}
}
