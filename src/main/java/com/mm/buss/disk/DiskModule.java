/*
 * Logs in through BaseTask and asks INetSDK for the disk state. It then hands the callback the
 * result code together with the struct the query filled.
 */
package com.mm.buss.disk;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/** Reads a device's hard-disk state. */
public class DiskModule {
	private static DiskModule mManager = null;
	private DiskCallBack mCallBack = null;

	public static DiskModule instance() {
		if (mManager == null) {
			mManager = new DiskModule();
		}
		return mManager;
	}

	public void setCallback(DiskCallBack callBack) {
		this.mCallBack = callBack;
	}

	public interface DiskCallBack {
		/** result 0: diskInfo holds the disks; else an error code. */
		public void onQueryDiskInfo(int result, SDK_HARDDISK_STATE diskInfo);
	}

	/** Asynchronous; the result reaches the callback on the UI thread. */
	public void queryDiskInfo(Device device) {
		new QueryDiskTask(device).execute();
	}

	private class QueryDiskTask extends BaseTask {
		/**
		 * One struct per task, written by doTask on the worker thread and read by onPostExecute
		 * afterwards, so two queries never share one.
		 */
		private final SDK_HARDDISK_STATE state = new SDK_HARDDISK_STATE();

		QueryDiskTask(Device device) {
			this.mLoginDevice = device;
		}

		@Override
		protected Integer doTask(LoginHandle loginHandle, String... params) {
			return INetSDK.QueryHardDiskState(loginHandle.handle, state, 5000) ? 0 : INetSDK.GetLastError();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mCallBack != null) {
				// The struct is passed even when result is not 0; its contents are then whatever
				// the failed query left.
				mCallBack.onQueryDiskInfo(result, state);
			}
		}
	}
}
