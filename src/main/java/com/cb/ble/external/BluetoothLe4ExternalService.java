/*
 * Runs an Android service that finds one BLE device by address, connects over GATT and then drives
 * a fixed setup sequence: service discovery, reading the firmware revision and model number from
 * the standard Device Information service, and enabling notifications or indications on six vendor
 * characteristics one at a time. Each setup step is started from the GATT callback of the step
 * before it. A Handler serializes scanning, connecting and the outgoing write queue, and progress
 * and error codes go to the registered connect listener. Outgoing packets from writeDate pass
 * through a gate and are routed by their first byte to a characteristic. Some commands hold the
 * queue until a matching notification arrives or a check timer gives up. An optional heartbeat
 * re-scans for the stored address when auto reconnect is on.
 */
package com.cb.ble.external;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A single GATT connection is held in mBluetoothGatt and the target address in
 * mBluetoothDeviceAddress; both are cleared when the current link drops (the address is kept
 * for the heartbeat while auto reconnect is on) or close() runs.
 */
public class BluetoothLe4ExternalService extends Service {

	private final static String TAG = "test";

	private android.bluetooth.BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Holds the raw newState from onConnectionStateChange, so it uses the BluetoothProfile values:
	 * 0 disconnected, 1 connecting, 2 connected, 3 disconnecting. START_LE_SCAN refuses to scan
	 * while it is 1 or 2.
	 */
	public int mConnectionState = STATE_DISCONNECTED;

	/**
	 * Equal to BluetoothProfile.STATE_DISCONNECTED, so it can be compared with mConnectionState
	 * directly.
	 */
	private static final int STATE_DISCONNECTED = 0;
	/**
	 * Becomes true only after the last channel's descriptor write completes, and is the value
	 * isDeviceReady reports; cleared on disconnect.
	 */
	private boolean isAllChanelReadEnabled = false;
	private boolean mServiceDiscovered = false;

	public static final String EXTRA_DATA = "com.cb.ble.EXTRA_DATA";
	public static final String DEVICE_DOES_NOT_SUPPORT_UART = "com.cb.ble.DEVICE_DOES_NOT_SUPPORT_UART";

	/**
	 * These values name the same cb30 service and the cb31 and cb32 characteristics that
	 * reqHeartData writes to and that the channel list enables.
	 */
	public static String mChanel4SerivcrUUID  	= BleConfig.HEART_SERVICE_UUID;
	public static String mChanel4TxCharUUID		= BleConfig.HEART_TX_UUID;
	public static String mChanel4RxCharUUID		= BleConfig.HEART_RX_UUID;


	/**
	 * Pool of every characteristic from services other than Device Information, rebuilt on each
	 * successful discovery; enableOneChannelFromEnableList searches it by UUID string.
	 */
	private List<BluetoothGattCharacteristic> mGattCharacteristics = new ArrayList<BluetoothGattCharacteristic>();

	/**
	 * Device Information characteristics cached by disposeGattServices; each read method returns
	 * false while its field is still null.
	 */
	private BluetoothGattCharacteristic mManufacturerNameCharacteristic;
	private BluetoothGattCharacteristic mModelNumberCharacteristic;
	private BluetoothGattCharacteristic mFirmwareRevisionCharacteristic;
	private BluetoothGattCharacteristic mHardwareRevisionCharacteristic;
	/**
	 * Set in onCreate so getService can hand out the running instance without binding; null until
	 * the service is created.
	 */
	private static BluetoothLe4ExternalService mService = null;

	/**
	 * what codes for mHandler; every scan, connect and write-queue step runs as one of these
	 * messages.
	 */
	private static final int DISCONNECT_DEVICE  = 10001;
	private static final int START_LE_SCAN      = 10002;
	private static final int STOP_LE_SCAN       = 10003;
	private static final int CONNECT_DEVICE     = 10004;
	private static final int SCAN_TIME_OUT     	= 10005;
	private static final int DATE_WRITE_REQUEST	= 10006;
	private static final int DATE_WRITE_FINISHED= 10007;
	private static final int DATE_RECEIVER_ACK  = 10008;

	/**
	 * Devices seen during the current scan, without duplicates; cleared when a scan starts and
	 * returned live by getScanDeviceList.
	 */
	private List<BluetoothDevice> mDeviceList = new ArrayList<BluetoothDevice>();
	private boolean mScaning;

	/**
	 * One connect listener at a time; registering replaces the previous one, and every call site
	 * checks for null before calling it.
	 */
	private BleConnectLisener mBleConnectLinser = null;

	public void registerBleConnectLinser(BleConnectLisener lisener){

		mBleConnectLinser = lisener;
	}

	public void unregisterBleConnectLisener(){

		mBleConnectLinser = null;
	}



	private BleTransportLisener mBleTransportLinser = null;

	public void registerBleTransportLinser(BleTransportLisener  lisener){

		mBleTransportLinser = lisener;
	}

	public void unregisterBleTransportLisener(){

		mBleTransportLinser = null;
	}

	/**
	 * Sets both listeners in one call; passing null for either one clears it.
	 */
	public void registerBleLinser(BleConnectLisener connectLisener,BleTransportLisener  transportLisener){

		mBleConnectLinser  = connectLisener;
		mBleTransportLinser= transportLisener;
	}

	public void unregisterBleLisener(){

		mBleConnectLinser  = null;
		mBleTransportLinser= null;
	}


	//心跳
	private int mCheckRunCnt = 0;
	/**
	 * Heartbeat that reposts itself every 10 seconds while scheduled. Only when the counter trips,
	 * and only with auto reconnect on, does it refresh the adapter and queue a scan 200 ms later,
	 * provided the link is down, no scan is running and a target address is stored.
	 */
	private Runnable mHeartbeatRunnable = new Runnable() {
		@Override
		public void run() {
			mCheckRunCnt++;
			// Example: runs at 10 s, 20 s and onward bring the count to 19 at 190 s; 19 > 18, so
			// the count resets to 0 and the next trip comes another 190 s later.
			if(mCheckRunCnt>18) {
				mCheckRunCnt = 0;
				if(mIsAutoReconnect) {
					initialize();
					if(mConnectionState == STATE_DISCONNECTED && !mScaning) {
						if(mBluetoothDeviceAddress != null && !mBluetoothDeviceAddress.isEmpty()) {
							mHandler.sendEmptyMessageDelayed(START_LE_SCAN, 200);
						}
					}
				}
			}
			// Reposted unconditionally, so only removeCallbacks in setAutoReconnect or onDestroy
			// stops the loop.
			mHandler.postDelayed(mHeartbeatRunnable, 10*1000);
		}
	};


	//检查写任务是否有回复
	
	private Runnable mCheckRunnable = new Runnable() {
		@Override
		public void run() {
			Iterator<Integer>it=mNeedRspDateList.iterator();
			while(it.hasNext()){
				int cmd = it.next();
				Log.i("A10-Check","mCheckRunnable cmd:"+cmd);
			}

			if(mNeedRspDateList.contains(mCurrCmd)){
				isWriting = false;
				mNeedRspDateList.remove(mCurrCmd);

				// For the sleep (87) and step (83) requests, the listener receives a synthetic
				// two-byte packet in place of a reply: the awaited command byte followed by 0xFF,
				// which is -1 as a signed byte.
				if(mCurrCmd==BleConfig.BT_CMD_SLEEP_DATA_FINISH) {
					byte[] data = new byte[2];
					data[0] = BleConfig.BT_CMD_SLEEP_DATA_FINISH;
					data[1] = (byte) 255;
					if(mBleTransportLinser!=null) {
						mBleTransportLinser.onReceiverData(data);
					}
				}else if(mCurrCmd==BleConfig.BT_CMD_STEP_DATA_FINISH) {
					byte[] data = new byte[2];
					data[0] = BleConfig.BT_CMD_STEP_DATA_FINISH;
					data[1] = (byte) 255;
					if(mBleTransportLinser!=null) {
						mBleTransportLinser.onReceiverData(data);
					}
				}

				mHandler.sendEmptyMessage(DATE_RECEIVER_ACK);
			}
		}
	};

	/**
	 * Processes every message on the Looper it was created with, so scan start and stop, connect
	 * and write-queue steps run one after another and never overlap each other.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DISCONNECT_DEVICE:
				disconnect();
				break;
			case START_LE_SCAN:
				Log.i("test", "---START_LE_SCAN--- mScaning:" + mScaning);
				// The 30 s timeout is scheduled before the early returns, so even a refused start
				// still leads to a SCAN_TIME_OUT, and so to a stop of any scan in progress 30 s
				// later.
				mHandler.sendEmptyMessageDelayed(SCAN_TIME_OUT, 30000);

				if(mScaning) {
					Log.i("test","START_LE_SCAN --> already scan ");
					return;
				}
				// 1 and 2 are BluetoothProfile connecting and connected; no scan is started while
				// a link is being set up or is up.
				if(mConnectionState ==BluetoothProfile.STATE_CONNECTED ||mConnectionState ==BluetoothProfile.STATE_CONNECTING){
					Log.i("test","START_LE_SCAN --> already found");
					return;
				}
				// The flag is set before startLeScan so a second START_LE_SCAN returns early; the
				// listener gets code 100 for scan started.
				mScaning = true;
				mDeviceList.clear();
				mTime = System.currentTimeMillis();
				Log.i("test","START_LE_SCAN --> already scan time:"+mTime);
				mBluetoothAdapter.startLeScan(mLeScanCallback);
				if(mBleConnectLinser!=null) {
					mBleConnectLinser.onConnectStateChange(BleState.STATE_SCANING_DEVICE);
				}
				break;
			case STOP_LE_SCAN:
				Log.i("test", "---STOP_LE_SCAN--- mScaning:" + mScaning);
				// Stop does nothing unless a scan is flagged; the listener gets code 101 only when
				// one was actually stopped.
				if(!mScaning) {
					return;
				}
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				if(mBleConnectLinser!=null) {
					mBleConnectLinser.onConnectStateChange(BleState.STATE_SCAN_FINISHED);
				}
				mScaning = false;
				break;
			case CONNECT_DEVICE:
				Log.i("test","CONNECT_DEVICE ...");
				// mScaning is cleared here, so the STOP_LE_SCAN that stopScan queues returns
				// early; the adapter scan is stopped directly, as onLeScan does in the scan-match
				// path.
				if(mScaning ) {
					Log.i("test", "---CONNECT_DEVICE--mScaning =" + mScaning);
					stopScan();
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					mScaning = false;
				}
				// Code 104 marks the connect attempt; connect() reports 104 again once it has a
				// device to connect to.
				if(mBleConnectLinser!=null) {
					mBleConnectLinser.onConnectStateChange(BleState.STATE_CONNECTING_DEVICE);
				}
				connect(mBluetoothDeviceAddress);
				break;
			// Reached 30 s after the last START_LE_SCAN, unless startScan or stopScan removed it
			// first.
			case SCAN_TIME_OUT:
				Log.i("test", "---SCAN_TIME_OUT--- mScaning:" + mScaning);
				stopScan();
				if(TextUtils.isEmpty(mBluetoothDeviceAddress)){

				}
				break;
			// A new packet and a received acknowledgement both try to send the next queued packet;
			// the gates inside writeChannelFromReqList decide whether it may go.
			case DATE_WRITE_REQUEST:
				writeChannelFromReqList();
				break;
			// The GATT write callback lands here: the write gate is released and the next packet,
			// if any, is sent.
			case DATE_WRITE_FINISHED:
				onWriteChannelFinish();
				break;
				case DATE_RECEIVER_ACK:
					writeChannelFromReqList();
					break;
			}
		}

	};

	public List<BluetoothDevice> getScanDeviceList() {
		return mDeviceList;
	}

	/**
	 * Runs for every advertisement, so a device is listed once but logged each time. A
	 * case-insensitive match with the stored address stops the scan both through the Handler and
	 * directly on the adapter, then queues CONNECT_DEVICE. With no stored address,
	 * equalsIgnoreCase(null) is false and scanning continues until the timeout.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
							 byte[] scanRecord) {
			String address = device.getAddress();
			if (!mDeviceList.contains(device)) {
				mDeviceList.add(device);
			}
			Log.i("test", "mLeScanCallback--address=" + address
					+ ",mBluetoothDeviceAddress =" + mBluetoothDeviceAddress);

			if (address.equalsIgnoreCase(mBluetoothDeviceAddress)) {
				Log.i("test", "find bound Device:" + mBluetoothDeviceAddress);

				long currTime = System.currentTimeMillis();
				Log.i("test", "++++++++ find bound Device, time:"+(currTime-mTime));
				mTime = currTime;
				stopScan();
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				mHandler.sendEmptyMessage(CONNECT_DEVICE);
			}
		}
	};

	/**
	 * Starts a connection to address, first asking any current link to disconnect. With needScan
	 * and a non-empty address it scans first and connects when onLeScan sees the address.
	 * Otherwise it posts CONNECT_DEVICE at once, which for a null or empty address ends with
	 * connect() returning false.
	 */
	public void connectWithScan(String address,boolean needScan) {
		Log.i(TAG, "connectWithScan address:" + address+",needScan =" + needScan);
		// disconnect() only requests the drop; the state change arrives later in
		// onConnectionStateChange.
		if(mConnectionState!=BluetoothProfile.STATE_DISCONNECTED) {
			disconnect();
		}
		mBluetoothDeviceAddress = address;
		if(address!=null && !address.isEmpty() && needScan) {
			startScan();
		}else {
			mHandler.sendEmptyMessage(CONNECT_DEVICE);
		}
	}

	public void startScan() {
		// Removing the pending timeout lets START_LE_SCAN schedule a fresh 30 s one.
		mHandler.removeMessages(SCAN_TIME_OUT);
		mHandler.sendEmptyMessage(START_LE_SCAN);
	}


	public void stopScan() {
		Log.i("test", "Service stopScan");
		// Dropping queued timeout and stop messages keeps at most one STOP_LE_SCAN pending.
		mHandler.removeMessages(SCAN_TIME_OUT);
		mHandler.removeMessages(STOP_LE_SCAN);
		mHandler.sendEmptyMessage(STOP_LE_SCAN);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Static handle for getService(); initialize runs only if the adapter has not been
		// obtained yet.
		mService = this;

		if(mBluetoothAdapter==null) {
			initialize();
		}
		Log.i("test", "Service onCreate");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// Without an intent or the auto_reconnect extra the value is false, and
		// setAutoReconnect(false) also cancels any heartbeat already scheduled.
		boolean auto = false;

		if(intent!=null) {
			auto = intent.getBooleanExtra(BleConfig.DEVICE_AUTO_RECONNECT, false);
		}
		setAutoReconnect(auto);
	}

	/**
	 * Maps the four standard Device Information characteristic UUIDs (manufacturer name, model
	 * number, firmware revision, hardware revision) to 0 to 3, the same indices readDeviceInfo
	 * accepts, and anything else to -1. equalsIgnoreCase is needed because UUID.toString() yields
	 * lower case.
	 */
	private int getBleInfoType(String uuid) {
		int ble_type = -1;
		if(uuid.equalsIgnoreCase(BleConfig.DEVICE_MANUFACTURER_NAME_UUID)) {
			ble_type = DeviceInfo.DEVICE_MANUFACTURER_NAME;
		}else if(uuid.equalsIgnoreCase(BleConfig.DEVICE_MODEL_NUMBER_UUID)) {
			ble_type = DeviceInfo.DEVICE_MODEL_NUMBER;
		}else if(uuid.equalsIgnoreCase(BleConfig.DEVICE_FIRMWARE_REVISION_UUID)) {
			ble_type = DeviceInfo.DEVICE_FIRMWARE_REVISION;
		}else if(uuid.equalsIgnoreCase(BleConfig.DEVICE_HARDWARE_REVISION_UUID)) {
			ble_type = DeviceInfo.DEVICE_HARDWARE_REVISION;
		}else {
			ble_type = -1;
			Log.i("A10-Info","getBleInfoType null");
		}
		return ble_type;
	}

	/**
	 * Timestamp of the last connection milestone, used only to log how long each stage took.
	 */
	private long mTime = 0;

	/**
	 * Each callback here drives the next setup step: connected leads to discovery, discovery to
	 * the firmware read, the firmware read to the model read, the model read to channel enabling,
	 * and each descriptor write to the next channel.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(android.bluetooth.BluetoothGatt gatt,
                                            int status, int newState) {
			Log.i("test", "onConnectionStateChange status:" + status
					+ " newState:" + newState);
			// A link that a newer connect has replaced is only closed; the new one's state stays.
			if (gatt != mBluetoothGatt) {
				gatt.close();
				return;
			}
			// Stored before branching, so connecting and disconnecting values (1 and 3) are
			// recorded too, even though neither branch handles them.
			mConnectionState = newState;
			Log.i("test", "onConnectionStateChange newState:" + newState);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				if(mBleConnectLinser!=null) {
					mBleConnectLinser.onConnectStateChange(BleState.STATE_CONNECTED_DEVICE);
				}
				Log.i("test", "Attempting to start service discovery");

				long currTime = System.currentTimeMillis();
				Log.i("test", "++++++++ onConnectionStateChange time:"+(currTime-mTime));
				mTime = currTime;


				// Blocks this callback thread for 800 ms before discovery starts; the listener
				// gets 105 before the pause and 106 after discoverServices is requested.
				threadSleep(800);

				Log.i("test", "++++++++ onConnectionStateChange sleep time:"+(System.currentTimeMillis()-currTime));
				mBluetoothGatt.discoverServices();

				if(mBleConnectLinser!=null) {
					mBleConnectLinser.onConnectStateChange(BleState.STATE_DISCOVER_SERVICE);
				}

				Log.i("test", "onConnectionStateChange : STATE_CONNECTED=2");

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

				if(mBleConnectLinser!=null) {
					mBleConnectLinser.onConnectStateChange(BleState.STATE_DISCONNECT_DEVICE);
				}
				Log.i("test", "Disconnected from GATT server.");
				// A non-zero status only adds a log line with the time since the last milestone.
				if(status != 0) {
					Log.i("test", "++++++++ onConnectionStateChange auto disconnect time:"+(System.currentTimeMillis()-mTime));
				}
				// Every per-connection flag and both write queues are reset and the GATT object is
				// closed here, so a later connect starts from an empty state. The target address
				// becomes an empty string, not null, unless auto reconnect is on: the heartbeat
				// needs it.
				mServiceDiscovered = false;
				isAllChanelReadEnabled = false;
				if(!mIsAutoReconnect) {
					mBluetoothDeviceAddress = "";
				}
				isWriting = false;
				mNeedWriteDateList.clear();
				mNeedRspDateList.clear();
				Log.i("test","onConnectionStateChange -> gatt.close because newState = STATE_DISCONNECTED:"+ BluetoothProfile.STATE_DISCONNECTED);
				gatt.close();
				mBluetoothGatt = null;
			}
		}
		
		@Override
		public void onServicesDiscovered(android.bluetooth.BluetoothGatt gatt,
                                         int status) {
			Log.i("test","onServicesDiscovered : status ="+status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				long currTime = System.currentTimeMillis();
				Log.i("test", "++++++++ onServicesDiscovered time:"+(currTime-mTime));
				mTime = currTime;

				// Characteristics are indexed before the flag is set and before the first read,
				// because that read uses the cached firmware characteristic.
				disposeGattServices(getSupportedGattServices());
				mServiceDiscovered = true;

				// Begins the info chain: firmware revision, then model number, then channel
				// enabling, each step started from onCharacteristicRead.
				readFirmwareRevision();

			} else {
				// On failure the link is asked to disconnect and the listener gets error 2;
				// cleanup happens when the disconnect callback arrives.
				Log.e("test", "onServicesDiscovered received: " + status);
				mServiceDiscovered = false;
				gatt.disconnect();

				if (mBleConnectLinser != null) {
					mBleConnectLinser.onConnectError(ErrorCode.ERROR_CODE_DESCOVER_SERVICE_ERR);
				}
			}
		}

		@Override
		public void onCharacteristicRead(android.bluetooth.BluetoothGatt gatt,
                                         android.bluetooth.BluetoothGattCharacteristic characteristic,
                                         int status) {
			Log.i("A10-Info","onCharacteristicRead"+new String(characteristic.getValue()));
			if (status == android.bluetooth.BluetoothGatt.GATT_SUCCESS) {
				// A read with any status other than GATT_SUCCESS is dropped, and no next step is
				// started from it.
				int type= getBleInfoType(characteristic.getUuid().toString());
				
				if(mBleTransportLinser!=null){
					Log.i("A10-Info","onCharacteristicRead type:"+type);
					// type is -1 for characteristics outside the four known ones, and those are
					// not forwarded.
					if(type>=0) {
						byte[] data = characteristic.getValue();
						mBleTransportLinser.onReceiverInfoData(type, data);
					}
				}else {
					Log.i("A10-Info","onCharacteristicRead mBleInfoLisener == null");
				}

				// Firmware revision is read first, then model number, then the channels are opened
				if(type == getBleInfoType(BleConfig.DEVICE_FIRMWARE_REVISION_UUID)) {
					readModelNumber();
				}else if(type == getBleInfoType(BleConfig.DEVICE_MODEL_NUMBER_UUID)) {

					initNeedEnableChanelList();
					enableOneChannelFromEnableList();

				}
			}
		}



		// 数据接收
		@Override
		public void onCharacteristicChanged(
				android.bluetooth.BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {

			Log.i("test", "onCharacteristicChanged:"
					+ BleDeviceManager.byte2HexString(characteristic
					.getValue()));
			byte[] data = characteristic.getValue();

			if(mBleTransportLinser!=null) {
				mBleTransportLinser.onReceiverData(characteristic.getValue());
			}

			// The reply command is the first byte, or the second byte when the first is 0x7F.
			// Example: a notification 7F 53 yields cmd 83, which clears a pending step request.
			// Bytes are sign-extended, but all awaited codes (32 to 87) are below 128.
			int cmd = data[0];
			if(cmd==BleConfig.BT_ACK_FLAG) {
				cmd = data[1];
			}
			// Removing the code and posting DATE_RECEIVER_ACK releases the queue for the next
			// packet; codes nobody waits for are only forwarded.
			if(mNeedRspDateList.contains(cmd)) {
				mNeedRspDateList.remove(cmd);
				mHandler.sendEmptyMessage(DATE_RECEIVER_ACK);
			}


		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			// Sent for every write completion regardless of status, so the gate is released even
			// after a failed write.
			mHandler.sendEmptyMessage(DATE_WRITE_FINISHED);
			Log.i("test","onCharacteristicWrite:"
					+ BleDeviceManager.byte2HexString(characteristic
							.getValue()));
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
			Log.i("test", "onDescriptorWrite uuid:"
					+ descriptor.getUuid().toString() );

			// The channel whose descriptor just finished was already removed from the list when
			// its write was issued, so an empty list here means the last channel's write has
			// completed. Example: with six channels, the sixth callback finds the list empty, sets
			// the ready flag and reports 107.
			if(!isAllChannelOpened()) {
				enableOneChannelFromEnableList();
			}else {
				isAllChanelReadEnabled = true;
				long currTime = System.currentTimeMillis();
				Log.i("test", "++++++++ open all Channel time:"+(currTime-mTime));
				if (mBleConnectLinser != null) {
					mBleConnectLinser.onConnectStateChange(BleState.STATE_CHANNEL_OPENED);
				}
			}
		}

	};

	/**
	 * Pauses the calling thread for time milliseconds. Thread.sleep is static, so the call made
	 * through the helper thread object sleeps the caller; the helper thread has no work, and the
	 * interrupt afterwards only targets it.
	 */
	private void threadSleep(long time){
		Thread thread = new Thread();
		thread.start();
		try {
			thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		synchronized(thread) 
		{
			thread.interrupt(); 
		}
	}
	
	/**
	 * Sorts the discovered services. Characteristics of the Device Information service (0x180A)
	 * are cached by UUID into the four info fields, and all characteristics of every other service
	 * are pooled in mGattCharacteristics. A null list, as returned when no GATT object exists,
	 * leaves everything unchanged.
	 */
	private void disposeGattServices(List<BluetoothGattService> gattServices) {
		if (gattServices == null) {
			Log.w(TAG, "disposeGattServices == null");
			return;
		}

        mGattCharacteristics.clear();

		String uuid = null;
		
		// Publishes the service count to the shared BleConfig.SEVICENUM field before sorting.
		BleConfig.SEVICENUM = gattServices.size();
		
		for (BluetoothGattService gattService : gattServices) {
			uuid = gattService.getUuid().toString();
			// Device Information service
			if (uuid.equalsIgnoreCase(BleConfig.DEVICE_INFO_UUID)) {
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					uuid = gattCharacteristic.getUuid().toString();
					if (uuid.equalsIgnoreCase(BleConfig.DEVICE_MANUFACTURER_NAME_UUID)) {
						mManufacturerNameCharacteristic = gattCharacteristic;
					} else if (uuid.equalsIgnoreCase(BleConfig.DEVICE_MODEL_NUMBER_UUID)) {
						mModelNumberCharacteristic = gattCharacteristic;
					} else if (uuid.equalsIgnoreCase(BleConfig.DEVICE_FIRMWARE_REVISION_UUID)) {
						mFirmwareRevisionCharacteristic = gattCharacteristic;
					} else if (uuid.equalsIgnoreCase(BleConfig.DEVICE_HARDWARE_REVISION_UUID)) {
						mHardwareRevisionCharacteristic = gattCharacteristic;
					}
				}
			} else {
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				mGattCharacteristics.addAll(gattCharacteristics);
			}
		}
	}

	/**
	 * Starts a read of one info characteristic, chosen by the same 0 to 3 indices as
	 * getBleInfoType; other values do nothing. The value arrives asynchronously through
	 * onCharacteristicRead and the transport listener.
	 */
	public void readDeviceInfo(int type) {
		switch (type) {
		case DeviceInfo.DEVICE_MANUFACTURER_NAME:
			readManufacturerName();
			break;
		case DeviceInfo.DEVICE_MODEL_NUMBER:
			readModelNumber();
			break;
		case DeviceInfo.DEVICE_FIRMWARE_REVISION:
			readFirmwareRevision();
			break;
		case DeviceInfo.DEVICE_HARDWARE_REVISION:
			readHardwareRevision();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false when the adapter, the connection or the cached characteristic is missing;
	 * otherwise it returns whether the read request was accepted, not the value. The three read
	 * methods below follow the same rule.
	 */
	public boolean readManufacturerName() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null
				|| mManufacturerNameCharacteristic == null) {
			return false;
		}
		return mBluetoothGatt.readCharacteristic(mManufacturerNameCharacteristic);
	}

	public boolean readModelNumber() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null
				|| mModelNumberCharacteristic == null) {
			return false;
		}
		return mBluetoothGatt.readCharacteristic(mModelNumberCharacteristic);
	}

	/**
	 * Also the first step of the setup chain after discovery; if it returns false, no channel is
	 * enabled for that connection.
	 */
	public boolean readFirmwareRevision() {
		Log.i("A10-Info","readFirmwareRevision");
		if (mBluetoothAdapter == null || mBluetoothGatt == null
				|| mFirmwareRevisionCharacteristic == null) {
			Log.i("A10-Info","readFirmwareRevision null");
			return false;
		}
		boolean status = mBluetoothGatt.readCharacteristic(mFirmwareRevisionCharacteristic);
		Log.i("A10-Info","readFirmwareRevision "+status);
		return status;
	}

	public boolean readHardwareRevision() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null
				|| mHardwareRevisionCharacteristic == null) {
			return false;
		}
		return mBluetoothGatt.readCharacteristic(mHardwareRevisionCharacteristic);
	}

	/**
	 * Sends a broadcast carrying only the action string, with no extras.
	 */
	private void broadcastUpdate(final String action) {

		Log.i("test", "---broadcastUpdate--- action:"
				+ action);

		Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	/**
	 * Returns the instance recorded in onCreate; null before the service has been created.
	 */
	public static BluetoothLe4ExternalService getService() {
		return mService;
	}

	/**
	 * Binder for clients in the same process; getService returns the live service object directly.
	 */
	public class LocalBinder extends Binder {
        public BluetoothLe4ExternalService getService() {
			Log.i("test", "Service LocalBinder getService");
			return BluetoothLe4ExternalService.this;
		}
    }

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("test", "Service onBind");
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("test", "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		// Stops the heartbeat and any scan and closes the GATT object before the platform tears
		// the service down.
		mDeviceList.clear();
		if(mScaning) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		mHandler.removeCallbacks(mHeartbeatRunnable);
		Log.i("test", "onDestroy -> gatt.close");
		close();
		super.onDestroy();
	}

	private final IBinder mBinder = new LocalBinder();

	@SuppressLint("NewApi")
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (android.bluetooth.BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			return false;
		}

		return true;
	}

	/**
	 * Requires an adapter and a non-empty address. autoConnect is false, so the platform makes a
	 * direct attempt; the outcome arrives in onConnectionStateChange, and true only means the
	 * attempt was started.
	 */
	public boolean connect(String address) {

		Log.i("test", "connect address = " + address);

		if (mBluetoothAdapter == null || address == null||address.isEmpty()) {
			return false;
		}

		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			return false;
		}
		mBluetoothDeviceAddress = address;
		if(mBleConnectLinser!=null) {
			mBleConnectLinser.onConnectStateChange(BleState.STATE_CONNECTING_DEVICE);
		}
		// The returned GATT object replaces mBluetoothGatt; the callbacks use it for discovery and
		// for all later reads and writes.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		return true;
	}

	public int getConnectionState() {
		return mConnectionState;
	}

	public void disconnect() {
		// Asks the link to drop; closing and state cleanup wait for the STATE_DISCONNECTED
		// callback.
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w("test", "BluetoothAdapter not initialized");
			return;
		}
		Log.i("test", "service disconnect");
		mBluetoothGatt.disconnect();
	}

	/**
	 * Calls connect only when either the adapter or the connection is missing, and returns false
	 * on every path, whether or not connect succeeded.
	 */
	public boolean bound(String address){

		if (mBluetoothAdapter != null && mBluetoothGatt != null) {
			return false;
		}
		connect(address);
		return false;
	}

	/**
	 * Null without a link: before any connect, after the link drops and after close().
	 */
	public BluetoothDevice getConnectedDevice() {
		if (TextUtils.isEmpty(mBluetoothDeviceAddress) || mBluetoothGatt == null) {
			return null;
		}
		return mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress);
	}

	/**
	 * Releases the GATT object without waiting for a disconnect callback, so it marks the link
	 * disconnected itself, and forgets the target address, so the heartbeat's address check fails
	 * until a new address is set.
	 */
	public void close() {
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.close();
		mBluetoothGatt = null;
		mConnectionState = STATE_DISCONNECTED;
		mBluetoothDeviceAddress = null;
	}

	/**
	 * Fire-and-forget read; the result arrives in onCharacteristicRead, where only the four info
	 * characteristics are forwarded.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}
		Log.w(TAG, "readCharacteristic "+characteristic.getUuid().toString());
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * Only toggles local notification delivery; unlike enableOneChannelFromEnableList, it writes
	 * no descriptor to the device.
	 */
	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w("test", "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
	}

	/**
	 * null when no GATT object exists, which disposeGattServices treats as nothing to do.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null) return null;

		return mBluetoothGatt.getServices();
	}

	/**
	 * Writes data straight to characteristic cb12 of service cb10 with WRITE_TYPE_NO_RESPONSE,
	 * outside the write queue, so it neither checks isWriting nor registers an awaited reply.
	 */
	public boolean writeUserInfo(byte[] data) {
		if (mBluetoothGatt == null) {
			return false;
		}
		   BluetoothGattService settingService = mBluetoothGatt.getService(UUID
		                    .fromString(BleConfig.SETTING_SERVICE_UUID));
		            if (settingService == null) {
		                showMessage("link loss Alert service not found!");
		                return false;
		            }
		            BluetoothGattCharacteristic userInfoCharacteristic = null;
		            userInfoCharacteristic = settingService.getCharacteristic(UUID
		                    .fromString(BleConfig.SETTING_RX_CHAR_UUID));
		            if (userInfoCharacteristic == null) {
		                showMessage("link loss Alert Level charateristic not found!");
		                return false;
		            }
		            userInfoCharacteristic.setValue(data);
		        userInfoCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		            return mBluetoothGatt.writeCharacteristic(userInfoCharacteristic);
	}
  
	private List<String> mNeedEnableChannelList = new ArrayList<String>();

	/**
	 * The list is consumed head first, so this order is the order in which channels are enabled.
	 * Strings are compared with equals against UUID.toString(), which is lower case, so entries
	 * must stay lower case.
	 */
	private void initNeedEnableChanelList(){
		mNeedEnableChannelList.clear();
		mNeedEnableChannelList.add(BleConfig.DATA_STEP_TX_UUID);
		mNeedEnableChannelList.add(BleConfig.DATA_SLEEP_TX_UUID);
		mNeedEnableChannelList.add(BleConfig.SETTING_NOTICE_TX_CHAR_UUID);
		mNeedEnableChannelList.add(BleConfig.SETTING_TX_CHAR_UUID);
		mNeedEnableChannelList.add(BleConfig.RT_DATA_TX_CHAR_UUID);
		mNeedEnableChannelList.add(BleConfig.HEART_TX_UUID);
	}

	/**
	 * True whenever the list is empty, including before initNeedEnableChanelList has run for a
	 * connection.
	 */
	public  boolean isAllChannelOpened(){
		return (mNeedEnableChannelList.size() == 0);
	}

	public boolean isDeviceReady(){

		return isAllChanelReadEnabled;
	}

	/**
	 * Returns the live list, which shrinks as channels are enabled.
	 */
	public List<String> getNeedOpenChannelList(){
		return mNeedEnableChannelList;
	}

	/**
	 * Enables the channel at the head of the list: finds the pooled characteristic with that UUID,
	 * turns on local notifications and writes every one of its descriptors. On success the head is
	 * removed, and onDescriptorWrite calls back here for the next channel. A failed write reports
	 * error 4, and a UUID not found among the pooled characteristics reports error 3; both are
	 * followed by disconnect.
	 */
	private void enableOneChannelFromEnableList(){
		Log.i("test","enableOneChannelFromEnableList channelNo ="+mGattCharacteristics.size());
		if(mNeedEnableChannelList.size()==0){
			return;
		}
		Log.i("test","enableOneChannelFromEnableList remain "+mNeedEnableChannelList.size());
		for (BluetoothGattCharacteristic gattCharacteristic : mGattCharacteristics) {
			String uuid = gattCharacteristic.getUuid().toString();

			String channel = mNeedEnableChannelList.get(0);
			if (channel.equals(uuid)) {
				boolean res = mBluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);
				Log.i("A10-Channel",
						"enableNotification  gattCharacteristic uuid = "
								+ uuid + ",res =" + res);
				List<BluetoothGattDescriptor> destriptors = gattCharacteristic.getDescriptors();
				for(BluetoothGattDescriptor d:destriptors){
					Log.i("A10-Channel", "findDescritor :"+ d.getUuid().toString());
					// cb01 and cb31 are set to notify; every other channel in the list uses
					// indication.
					if(channel.equals(BleConfig.RT_DATA_TX_CHAR_UUID)||
							channel.equals(BleConfig.HEART_TX_UUID)){
						d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					}else{
						d.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
					}
					// res is overwritten for each descriptor, so only the last descriptor's write
					// result decides success; with no descriptors it keeps the
					// setCharacteristicNotification result.
					res = mBluetoothGatt.writeDescriptor(d);
					Log.i("A10-Channel","enable INDICATION  res = "+res);
				}
				if(res){
					mNeedEnableChannelList.remove(0);
					if(mNeedEnableChannelList.size()==0){
						return;
					}
				}else{
					if(mBleConnectLinser!=null){
						mBleConnectLinser.onConnectError(ErrorCode.ERROR_CODE_OPEN_CHANNEL_ERR);
					}
					disconnect();
				}
				return;
			}
		}
		if(mBleConnectLinser!=null){
			mBleConnectLinser.onConnectError(ErrorCode.ERROR_CODE_CHANNEL_NUMBER_ERR);
		}
		disconnect();
	}




    private void showMessage(String msg) {
        Log.e("test", msg);
    }

	/**
	 * Outgoing packets in arrival order; Handler messages drain it one packet each time the gate
	 * opens.
	 */
	private LinkedBlockingQueue<byte[]> mNeedWriteDateList = new LinkedBlockingQueue<byte[]>();
	/**
	 * Reply codes still awaited; while it is non-empty no new packet is sent. Example: setTime
	 * adds 32, which a notification starting with 32, or with 7F then 32, removes.
	 */
	private LinkedBlockingQueue<Integer> mNeedRspDateList = new LinkedBlockingQueue<Integer>();
	/**
	 * Gate held from dequeuing a packet until its write callback, a failed write, a reply timeout
	 * or disconnect.
	 */
	private boolean isWriting = false;
	/**
	 * Reply code of the most recent command that waits for one; mCheckRunnable checks only this
	 * code.
	 */
	private int mCurrCmd;

	/**
	 * Queues a packet and asks the Handler to try sending it; the packet's first byte later
	 * selects its destination, so it needs at least one byte.
	 */
	public void writeDate(byte[] data) {

		Log.i("test","writeDate data:" + BleDeviceManager.byte2HexString(data));

		mNeedWriteDateList.add(data);
	    mHandler.sendEmptyMessage(DATE_WRITE_REQUEST);
	}

	/**
	 * Called from the Handler after each write callback; tries the next packet only if one is
	 * queued.
	 */
	protected void onWriteChannelFinish() {
		Log.i("test", "onWriteChannelFinish");
		isWriting = false;
		if(mNeedWriteDateList.peek()!=null) {
			writeChannelFromReqList();
		}
	}

	/**
	 * Sends the next queued packet if the gates allow. It returns early while a write is in flight
	 * with packets waiting. It also returns early while any reply is awaited, re-arming a 1 s
	 * reply check except for step and sleep requests, which armed their own longer timers.
	 * Otherwise it cancels any pending check, takes the head packet and routes it by its first
	 * byte.
	 */
	protected synchronized void writeChannelFromReqList(){
		Log.i("test", "writeChannelFromReqList + mNeedRspDateList.size = "+mNeedRspDateList.size()+",isWriting ="+isWriting);
		if(mNeedWriteDateList.size()>0&&isWriting){
			Log.i("test", "writeChannelFromReqList return because is Writing now");
			return;
		}else if(!mNeedRspDateList.isEmpty()){
			if(mCurrCmd!=BleConfig.BT_CMD_SLEEP_DATA_FINISH && mCurrCmd!=BleConfig.BT_CMD_STEP_DATA_FINISH) {
				Log.i("A10-Check","writeChannelFromReqList -> mCheckRunnable");
				mHandler.postDelayed(mCheckRunnable, 1000);
			}
			Log.i("test", "writeChannelFromReqList return because some cmd has not rsb");
			return;
		}
		mHandler.removeCallbacks(mCheckRunnable);
		isWriting = true;

		byte[] data= mNeedWriteDateList.poll();
		if(data==null) {
			isWriting = false;
			Log.i("test", "writeChannelFromReqList return data is null");
			return;
		}
		// Sign-extended first byte, so values of 0x80 and above fall to the default case.
		int cmd = data[0];
		boolean sent = true;
		
		// Codes 32, 33 and 35 go to cb12 of service cb10 and wait for the same code back; 48 and
		// 54 go to cb14 and wait for their code; 57, 58, 59, 61 and 62 go to cb14 with no wait;
		// 64, 65, 68 and 69 go to the cb32 heart characteristic; 80 and 84 start step and sleep
		// uploads.
		switch (cmd) {
		case BleConfig.BT_CMD_SET_TIME:
			sent = setTime(data);
			break;
        case BleConfig.BT_CMD_SET_USER_INFO:
        	sent = setUserInfo(data);
        	break;
		case BleConfig.BT_CMD_SET_OWNER_INFO:
			sent = boundDevice(data);
			break;
		case BleConfig.CLOCK_WARN_SETTING:
		case BleConfig.LONG_REST_START:
			sent = writeNoticeSetting(data, true);
			break;
		case BleConfig.BT_CMD_SMS_NOTICE:
		case BleConfig.BT_CMD_CALL_NOTICE:
		case BleConfig.BT_CMD_CALL_ANSWER:
		case BleConfig.BT_CMD_NOTIFI_QQ:
		case BleConfig.BT_CMD_NOTIFI_WX:
			sent = writeNoticeSetting(data, false);
			break;
		case BleConfig.BT_SYNC_DATA_HEART:
		case BleConfig.BT_SYNC_DATA_HEART_END:
		case BleConfig.BT_HEART_BREATHE_START:
		case BleConfig.BT_HEART_BREATHE_END:
			sent = reqHeartData(data);
			break;
        case BleConfig.BT_CMD_REQ_STEP_DATA:
        	sent = reqStepData();
        	break;
        case BleConfig.BT_CMD_REQ_SLEEP_DATA:
        	sent = reqSleepData();
        	break;
		// Unknown packets are dropped and the gate reopens; nothing here posts a message to send
		// the following packet.
		default:
			isWriting = false;
			break;
		}
		// A packet that could not be written gets no write callback, so the gate is reopened
		// here and the next packet tried.
		if(!sent) {
			isWriting = false;
			mHandler.sendEmptyMessage(DATE_WRITE_REQUEST);
		}
	}

	/**
	 * Writes the packet to cb12 of service cb10 and records 35 as the awaited reply. The reply
	 * code is registered before writeCharacteristic, so even an early notification finds it
	 * pending. The adapter address is only logged.
	 */
	private boolean boundDevice(byte[] data){
		String address = mBluetoothAdapter.getAddress();
		Log.i("test", "boundDevice address = " + address);

		if (mBluetoothGatt == null) {
			return false;
		}

		BluetoothGattService dataService = null;
		BluetoothGattCharacteristic characteristic = null;

		dataService = mBluetoothGatt.getService(UUID
				.fromString(BleConfig.SETTING_SERVICE_UUID));
		if (dataService == null) {
			showMessage("service not found!");
			return false;
		}

		characteristic = dataService.getCharacteristic(UUID
				.fromString(BleConfig.SETTING_RX_CHAR_UUID));
		if (characteristic == null) {
			showMessage("charateristic not found!");
			return false;
		}

		characteristic.setValue(data);
		mNeedRspDateList.add(BleConfig.BT_CMD_SET_OWNER_INFO);
		mCurrCmd = BleConfig.BT_CMD_SET_OWNER_INFO;
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}

	/**
	 * Same path as boundDevice, with awaited reply 33.
	 */
	private boolean setUserInfo(byte[] data) {
		Log.i("test", "setUserInfo");

		if (mBluetoothGatt == null) {
			return false;
		}

		BluetoothGattService dataService = null;
		BluetoothGattCharacteristic characteristic = null;

		dataService = mBluetoothGatt.getService(UUID
				.fromString(BleConfig.SETTING_SERVICE_UUID));
		if (dataService == null) {
			showMessage("service not found!");
			return false;
		}

		characteristic = dataService.getCharacteristic(UUID
				.fromString(BleConfig.SETTING_RX_CHAR_UUID));
		if (characteristic == null) {
			showMessage("charateristic not found!");
			return false;
		}

		characteristic.setValue(data);
		mNeedRspDateList.add(BleConfig.BT_CMD_SET_USER_INFO);
		mCurrCmd = BleConfig.BT_CMD_SET_USER_INFO;
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}
	
	/**
	 * Writes to cb14 of service cb10; only when needRsb is true does the command byte become the
	 * awaited reply and mCurrCmd.
	 */
	private boolean writeNoticeSetting(byte[] data,boolean needRsb) {
		Log.i("test", "writeSetting");

		if (mBluetoothGatt == null) {
			return false;
		}

		BluetoothGattService dataService = null;
		BluetoothGattCharacteristic characteristic = null;

		dataService = mBluetoothGatt.getService(UUID
				.fromString(BleConfig.SETTING_SERVICE_UUID));
		if (dataService == null) {
			showMessage("service not found!");
			return false;
		}

		characteristic = dataService.getCharacteristic(UUID
				.fromString(BleConfig.SETTING_NOTICE_RX_CHAR_UUID));
		if (characteristic == null) {
			showMessage("charateristic not found!");
			return false;
		}

		characteristic.setValue(data);
		// Masked to 0 to 255 so the stored code is non-negative.
		int cmd = data[0] & 0xff;
		if(needRsb) {
			mNeedRspDateList.add(cmd);
			mCurrCmd = cmd;
		}
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}

	/**
	 * Same path as boundDevice, with awaited reply 32.
	 */
	private boolean setTime(byte[] data) {
		Log.i("test", "setTime");

		if (mBluetoothGatt == null) {
			return false;
		}

		BluetoothGattService dataService = null;
		BluetoothGattCharacteristic characteristic = null;

		dataService = mBluetoothGatt.getService(UUID
				.fromString(BleConfig.SETTING_SERVICE_UUID));
		if (dataService == null) {
			showMessage("service not found!");
			return false;
		}

		characteristic = dataService.getCharacteristic(UUID
				.fromString(BleConfig.SETTING_RX_CHAR_UUID));
		if (characteristic == null) {
			showMessage("charateristic not found!");
			return false;
		}

		characteristic.setValue(data);
		mNeedRspDateList.add(BleConfig.BT_CMD_SET_TIME);
		mCurrCmd = BleConfig.BT_CMD_SET_TIME;
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}

	/**
	 * Ignores the queued packet's content and writes the single byte 80 to cb22 of service cb20,
	 * then waits for reply 83 with a 20 s timer. If the timer expires, mCheckRunnable hands the
	 * listener 83 FF and moves on.
	 */
	private boolean reqStepData() {
		Log.i("test", "reqStepData");

		if (mBluetoothGatt == null) {
			return false;
		}

		byte[] data = new byte[1];

		BluetoothGattService dataService = null;
		BluetoothGattCharacteristic characteristic = null;

		dataService = mBluetoothGatt.getService(UUID
				.fromString(BleConfig.DATA_SERVICE_UUID));
		if (dataService == null) {
			showMessage("service not found!");
			return false;
		}

		characteristic = dataService.getCharacteristic(UUID
				.fromString(BleConfig.DATA_STEP_RX_UUID));
		if (characteristic == null) {
			showMessage("charateristic not found!");
			return false;
		}

		data[0] = BleConfig.BT_CMD_REQ_STEP_DATA;
		characteristic.setValue(data);
		mNeedRspDateList.add(BleConfig.BT_CMD_STEP_DATA_FINISH);
		mCurrCmd = BleConfig.BT_CMD_STEP_DATA_FINISH;
		Log.i("A10-Check","reqStepData -> mCheckRunnable");
		mHandler.postDelayed(mCheckRunnable,20*1000);
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}

	/**
	 * Writes the single byte 84 to cb24 of service cb20 and waits for reply 87 with a 10 s timer,
	 * synthesizing 87 FF on timeout.
	 */
	private boolean reqSleepData() {
		Log.i("test", "reqSleepData");

		if (mBluetoothGatt == null) {
			return false;
		}

		byte[] data = new byte[1];

		BluetoothGattService dataService = null;
		BluetoothGattCharacteristic characteristic = null;

		dataService = mBluetoothGatt.getService(UUID
				.fromString(BleConfig.DATA_SERVICE_UUID));
		if (dataService == null) {
			showMessage("service not found!");
			return false;
		}

		characteristic = dataService.getCharacteristic(UUID
				.fromString(BleConfig.DATA_SLEEP_RX_UUID));
		if (characteristic == null) {
			showMessage("charateristic not found!");
			return false;
		}

		data[0] = BleConfig.BT_CMD_REQ_SLEEP_DATA;
		characteristic.setValue(data);
		mNeedRspDateList.add(BleConfig.BT_CMD_SLEEP_DATA_FINISH);
		mCurrCmd = BleConfig.BT_CMD_SLEEP_DATA_FINISH;
		Log.i("A10-Check","reqSleepData -> mCheckRunnable");
		mHandler.postDelayed(mCheckRunnable,10*1000);
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}

	/**
	 * Writes the packet unchanged to cb32 of service cb30 and registers no awaited reply, so the
	 * queue advances as soon as the write callback arrives.
	 */
	private boolean reqHeartData(byte[] data) {
		Log.i("test", "reqHeartData");

		if (mBluetoothGatt == null) {
			return false;
		}

		BluetoothGattService dataService = null;
		BluetoothGattCharacteristic characteristic = null;

		dataService = mBluetoothGatt.getService(UUID
				.fromString(BleConfig.HEART_SERVICE_UUID));
		if (dataService == null) {
			showMessage("service not found!");
			return false;
		}
		characteristic = dataService.getCharacteristic(UUID
				.fromString(BleConfig.HEART_RX_UUID));
		if (characteristic == null) {
			showMessage("charateristic not found!");
			return false;
		}

		characteristic.setValue(data);
		return mBluetoothGatt.writeCharacteristic(characteristic);

	}
	
	/**
	 * Read by the heartbeat; set from the start intent or through setAutoReconnect.
	 */
	private boolean mIsAutoReconnect = false;
	
	/**
	 * Cancels any scheduled heartbeat and, when auto is true, schedules a new one 10 s out.
	 * mCheckRunCnt is not reset, so the first reconnect check may come sooner than 190 s.
	 */
	public void setAutoReconnect(boolean auto){
		
		mIsAutoReconnect = auto;
		mHandler.removeCallbacks(mHeartbeatRunnable);
		if(auto) {
			mHandler.postDelayed(mHeartbeatRunnable, 10*1000);
		}
	}

}
