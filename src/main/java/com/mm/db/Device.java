/*
 * Data holder for a device row, also built unsaved from cloud lists. Only its id is
 * package-private and left to the db package.
 */
package com.mm.db;

/** A stored device; type 0 = CCTV, 1 = door station (read back as {@link DoorDevice}). */
public class Device {
	/**
	 * An unsaved Device keeps id 0, which no AUTOINCREMENT row has.
	 */
	int id;
	private String deviceName;
	private String ip;
	private int port;
	private String userName;
	private String passWord;
	private String uid;
	/**
	 * Picks the stored list the device is in; PreLoginModule reads types 0 and 1.
	 */
	private int type;
	/**
	 * LoginModule compares this with LoginParam.LOGIN_TYPE_P2P; any other value logs in by address
	 * and port.
	 */
	private int deviceType;
	/**
	 * Stored channel and alarm output totals; cloud lists fill them from the account's entry.
	 */
	private int channelCount;
	private int alarmOutCount;
	private int previewType;
	private boolean hasVTO;

	public int getId() {
		return id;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	/** Unique per device: the serial number, or one generated when the device is stored. */
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** Connection kind: 0 = P2P (by serial number), 3 = IP or domain. */
	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getChannelCount() {
		return channelCount;
	}

	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	public int getAlarmOutCount() {
		return alarmOutCount;
	}

	public void setAlarmOutCount(int alarmOutCount) {
		this.alarmOutCount = alarmOutCount;
	}

	public int getPreviewType() {
		return previewType;
	}

	public void setPreviewType(int previewType) {
		this.previewType = previewType;
	}

	public boolean isHasVTO() {
		return hasVTO;
	}

	public void setHasVTO(boolean hasVTO) {
		this.hasVTO = hasVTO;
	}
}
