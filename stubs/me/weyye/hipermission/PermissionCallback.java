/*
 * Stand-in for the HiPermission helper's callback (library not served here).
 */
package me.weyye.hipermission;

public interface PermissionCallback {
	/**
	 * Never called by this stub.
	 */
	void onClose();

	void onFinish();

	void onDeny(String permission, int position);

	void onGuarantee(String permission, int position);
}
