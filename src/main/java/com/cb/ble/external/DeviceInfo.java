/*
 * Codes 0 to 3 for the device information string to read: manufacturer, model, firmware revision
 * and hardware revision.
 */
package com.cb.ble.external;

/**
 * device info.
 * @ClassName: DeviceInfo
 *
 */
public class DeviceInfo {

	public static final int DEVICE_MANUFACTURER_NAME = 0x00;
	public static final int DEVICE_MODEL_NUMBER = 0x01;
	public static final int DEVICE_FIRMWARE_REVISION = 0x02;
	public static final int DEVICE_HARDWARE_REVISION = 0x03;
	
}
