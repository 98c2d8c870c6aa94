/*
 * Carries a config name, channel, struct and direction into BaseTask, which hands doTask a login
 * handle. doTask builds the matching request for CommonConfigServer. It maps a true result to 0
 * and a false one to the error code the server left in the out struct.
 */
package com.mm.buss.commonconfig;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

/**
 * Off the UI thread, reads a named config of a device channel into a struct (get) or writes
 * the struct to it (set) through CommonConfigServer; the result (0 or an error code) reaches
 * the subclass's onPostExecute.
 */
public abstract class ConfigTask extends BaseTask {
	private final String mCommand;
	private final int mChannel;
	/**
	 * Owned by the caller: a get writes into it and a set reads from it.
	 */
	private final Object mConfig;
	protected final boolean mSet;

	protected ConfigTask(Device device, String command, int channel, Object config, boolean set) {
		mLoginDevice = device;
		mCommand = command;
		mChannel = channel;
		mConfig = config;
		mSet = set;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		if (mSet) {
			IN_SetNewDevConfig in = new IN_SetNewDevConfig();
			in.nCommand = mCommand;
			in.nCommandObject = mConfig;
			in.nChannelID = mChannel;
			OUT_SetNewDevConfig out = new OUT_SetNewDevConfig();
			return CommonConfigServer.instance().setNewDevConfig(loginHandle.handle, in, out) ? 0 : out.nErrorCode;
		}
		IN_GetNewDevConfig in = new IN_GetNewDevConfig();
		in.nStrCommand = mCommand;
		in.nChannelID = mChannel;
		OUT_GetNewDevConfig out = new OUT_GetNewDevConfig();
		// Pointing outData at the caller's struct is how the read values reach it. The task itself
		// returns only the code.
		out.outData = mConfig;
		return CommonConfigServer.instance().getNewDevConfig(loginHandle.handle, in, out) ? 0 : out.nErrorCode;
	}
}
