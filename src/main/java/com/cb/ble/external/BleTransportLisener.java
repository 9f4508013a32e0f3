/*
 * Callback interface for data that the BLE service receives from the device.
 */
package com.cb.ble.external;

public interface BleTransportLisener {
	public boolean onReceiverInfoData(int type, byte[] data);
	public boolean onReceiverData(byte data[]);
}
