/*
 * Notice kinds 1 to 7, which BleDeviceManager turns into device command bytes in sendNotice and
 * back again in getWarmSettingType.
 */
package com.cb.ble.external;

public class NoticeType {
	public static final int NOTILE_TYPE_LONG_RESET = 1;
	public static final int NOTILE_TYPE_COMING_CALL = 2;
	public static final int NOTILE_TYPE_CALL_ANSWER = 3;
	public static final int NOTILE_TYPE_COMING_SMS = 4;
	public static final int NOTILE_TYPE_QQ = 5;
	public static final int NOTILE_TYPE_WECHAT = 6;
	public static final int NOTILE_TYPE_CLOCK = 7;

}
