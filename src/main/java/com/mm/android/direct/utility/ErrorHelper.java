/*
 * Turns error codes into display text. errorRes maps each known code to a string resource, or 0
 * for none. getError falls back to a generic text carrying the code in hex. getTalkError adds the
 * known cause to a talk failure message.
 */
package com.mm.android.direct.utility;

import android.content.Context;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.gdmssphone.R;

/**
 * Readable texts for the error codes of the device SDK and of the app's own config calls.
 */
public class ErrorHelper {
	/** App codes: reading or writing a device's configuration failed. */
	public static final int GET_CONFIG_FAILED = 20003;
	public static final int SET_CONFIG_FAILED = 20004;

	public static String getError(int code, Context context) {
		int res = errorRes(code);
		// Unknown codes are shown in hex; for example, 255 appears as "ff", and -1 as "ffffffff".
		return res != 0 ? context.getString(res)
				: context.getString(R.string.error_unknown, Integer.toHexString(code));
	}

	/** The text for a failed talk, with its cause when the code tells one. */
	public static String getTalkError(int code, Context context) {
		String talk = context.getString(R.string.preview_talk_failed);
		int res = errorRes(code);
		// An unknown code gives only the talk-failed text, without a cause.
		return res != 0 ? talk + " " + context.getString(res) : talk;
	}

	private static int errorRes(int code) {
		// The app codes must not equal any INetSDK code listed here, or the duplicate case labels
		// would not compile.
		switch (code) {
			case GET_CONFIG_FAILED:
				return R.string.common_msg_get_cfg_failed;
			case SET_CONFIG_FAILED:
				return R.string.common_msg_save_cfg_failed;
			case INetSDK.NET_ERROR_CONNECT:
				return R.string.error_connect;
			case INetSDK.NET_INVALID_HANDLE:
				return R.string.error_not_logged_in;
			case INetSDK.NET_ILLEGAL_PARAM:
				return R.string.error_illegal_param;
			case INetSDK.NET_UNSUPPORTED:
				return R.string.error_unsupported;
			case INetSDK.NET_NO_RECORD_FOUND:
				return R.string.error_no_record;
			case INetSDK.NET_LOGIN_ERROR_PASSWORD:
				return R.string.common_msg_pwd_modify_pwd_error;
			case INetSDK.NET_LOGIN_ERROR_USER:
				return R.string.error_login_user;
			default:
				// 0 is used as "no text", since no resource id is 0.
				return 0;
		}
	}
}
