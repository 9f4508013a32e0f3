/*
 * Integer codes for the BLE connection stages, numbered 100 to 107, in order: scanning, scan end
 * or timeout, disconnected, connecting, connected, services discovered and channel opened.
 */
package com.cb.ble.external;

/**
 * 
 * @ClassName: BleState
 * @Description: 存储Ble连接状态常量
 *
 */
public class BleState {
	
	// 正在扫描设备
	public static final int STATE_SCANING_DEVICE = 100;
	// 设备扫描完成
	public static final int STATE_SCAN_FINISHED = 101;
	// 扫描超时
	public static final int STATE_SCAN_TIME_OUT = 102;
	// 设备已断开
	public static final int STATE_DISCONNECT_DEVICE = 103;
	// 正在连接设备
	public static final int STATE_CONNECTING_DEVICE = 104;
	// 已连接设备，服务尚未发现
	public static final int STATE_CONNECTED_DEVICE = 105;
	// 服务已发现
	public static final int STATE_DISCOVER_SERVICE = 106;
	/**
	 * Channel opened, the last stage, which follows service discovery.
	 */
	public static final int STATE_CHANNEL_OPENED = 107;
	
	
}
