/*
 * Declares one entry point that hands a push message, as raw text, to a data centre along with a
 * Context.
 */
package com.mm.android.direct.c2dm;

import android.content.Context;

/**
 * A receiver of push messages: each data centre takes the messages of its own kind of device.
 */
public interface IDataCenter {
	void handleMessage(Context context, String msg);
}
