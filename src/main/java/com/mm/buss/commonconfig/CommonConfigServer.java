/*
 * Thin synchronous wrappers over INetSDK configuration calls for one login handle. Each method
 * takes an IN_ object with the request and fills an OUT_ object. It returns true on success, or
 * false with nErrorCode set. The methods share no state beyond the fixed buffer size, so they can
 * be called in any order. Reads go through a fetch-then-ParseData step and writes through
 * PacketData-then-SetNewDevConfig, each using a fresh 30 K-char buffer per call.
 */
package com.mm.buss.commonconfig;

import android.annotation.SuppressLint;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.USER_MANAGE_INFO_EX;
import com.mm.params.IN_GetDevConfig;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_QueryIOControlState;
import com.mm.params.IN_QueryRights;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_QueryIOControl;
import com.mm.params.OUT_QueryRights;
import com.mm.params.OUT_SetNewDevConfig;

@SuppressLint("UseValueOf")
public class CommonConfigServer {
	
	/**
	 * Created lazily by instance(); the constructor is public, so other instances can still be
	 * made.
	 */
	private static CommonConfigServer mConfigManager;
	/**
	 * Char length of the per-call text buffer, also passed to the SDK as its limit in the get,
	 * pack and set calls.
	 */
	private final int BUFFERLEN = 30 * 1024;
	
	public CommonConfigServer() {
	}
	
	public static CommonConfigServer instance() {
		if ( mConfigManager == null ) {
			mConfigManager = new CommonConfigServer();
		}
		
		return mConfigManager;
	}

	@SuppressLint("UseValueOf")
	public boolean getDevConfig(long loginHandle, IN_GetDevConfig inParams, OUT_GetDevConfig outParams) {
		
		Integer error = new Integer(0);
		if( !INetSDK.GetDevConfig(loginHandle, 
				inParams.nCommand, 
				inParams.nChannelID, 
				outParams.outData, 
				error, 
				5000)) {
			// Unlike the other methods, the error code here comes from the call's own error
			// out-parameter, not from GetLastError.
			outParams.nErrorCode = error;
			return false;
		} else {
			return true;
		}
	}
	
	public boolean getNewDevConfig(long loginHandle, IN_GetNewDevConfig inParams, OUT_GetNewDevConfig outParams) {

		Integer error = new Integer(0);
		char[] szBuffer = new char[BUFFERLEN];

		if (!INetSDK.GetNewDevConfig(loginHandle,
				inParams.nStrCommand, 
				inParams.nChannelID, 
				szBuffer, 
				BUFFERLEN, 
				error, 
				5000)) {
			outParams.nErrorCode = INetSDK.GetLastError();
			return false;
		} else {
			if (!INetSDK.ParseData(inParams.nStrCommand, 
					szBuffer, 
					outParams.outData, null )) {
				// A parse failure is reported as -1 rather than as the SDK's last error.
				outParams.nErrorCode = -1;
				return false;
			} else {
				return true;
			}
		}
	}
	
	public boolean setNewDevConfig(long loginHandle, IN_SetNewDevConfig inParams, OUT_SetNewDevConfig outParams) {
		
		Integer error = new Integer(0);
	    Integer restart = new Integer(0);
		char[] szBuffer = new char[BUFFERLEN];

		if(!INetSDK.PacketData(inParams.nCommand, 
				inParams.nCommandObject, 
				szBuffer, 
				BUFFERLEN)) {
			outParams.nErrorCode = INetSDK.GetLastError();
			return false;
		} else {
			if (!INetSDK.SetNewDevConfig(loginHandle, 
					inParams.nCommand, 
					inParams.nChannelID, 
					szBuffer, 
					BUFFERLEN, 
					error, 
					restart, 
					5000)) {
				// A failed write reports the error out-parameter of SetNewDevConfig, while a
				// failed pack reports GetLastError.
				outParams.nErrorCode = error;
				return false;
			}
		}
		return true;
	}
	

	public boolean queryNewSystemInfo(long loginHandle, IN_GetNewDevConfig inParams, OUT_GetNewDevConfig outParams) {

		Integer error = new Integer(0);
		char[] szBuffer = new char[BUFFERLEN];

		if (!INetSDK.QueryNewSystemInfo(loginHandle,
				inParams.nStrCommand, 
				inParams.nChannelID, 
				szBuffer, 
				error, 
				5000)) {
			outParams.nErrorCode = INetSDK.GetLastError();
			return false;
		} else {
			if (!INetSDK.ParseData("alarm.getAlarmCaps", 
					szBuffer, 
					outParams.outData, 
					null )) {
				outParams.nErrorCode = -1;
				return false;
			} else {
				return true;
			}
		}
	}
	
	public boolean queryIOStatus(long loginHandle, IN_QueryIOControlState inParams, OUT_QueryIOControl outParams) {

		Integer IOCount = new Integer(0);
		boolean nRet = INetSDK.QueryIOControlState(loginHandle, 
				inParams.nEmType, 
				null,
				IOCount, 
				5000);
		if (!nRet) {
			outParams.nErrorCode = INetSDK.GetLastError();				
			return false;
		} else {
			// nEmType is echoed back so the caller can tell which query type the count belongs to.
			outParams.nEmType = inParams.nEmType;
			outParams.nIOCount = IOCount;
			return true;
		}
	}
	
	public boolean queryRights(long loginHandle, 
			IN_QueryRights inParams,
			OUT_QueryRights outParams) {
				 	
		USER_MANAGE_INFO_EX userInfo = new USER_MANAGE_INFO_EX();
		boolean ret = INetSDK.QueryUserInfoEx(loginHandle, userInfo, 5000);
		if (ret) {
			int len = userInfo.userList.length;
			int[] rights = null;
			// The first user whose name equals nUserName exactly supplies the rights list.
			for (int i = 0; i < len; i++) {
				String userName = new String(userInfo.userList[i].name);
				if (userName.equals(inParams.nUserName)) {
					rights = userInfo.userList[i].rights;
					break;
				}
			}
			// An unknown user is a successful query with no right, not an error. false is returned
			// only when QueryUserInfoEx fails.
			if (null == rights) {
				outParams.nHasRight = false;
				return true;
			}
			outParams.nHasRight = false;
			for (int i = 0; i < rights.length; i++) {
				if (inParams.right == rights[i]) {
					outParams.nHasRight = true;
					break;
				}
			}		
			 return true;
		}
		outParams.nErrorCode = INetSDK.GetLastError();
		return false;
	}
}
