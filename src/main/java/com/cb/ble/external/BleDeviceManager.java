/*
 * Bridges the app and a BLE service for a wearable. A single shared instance starts
 * BluetoothLe4ExternalService by intent and keeps retrying initService every 200 ms through its
 * Handler until the service can be fetched; it then registers itself as both connect and transport
 * listener. Outgoing commands are byte arrays with a command byte first, written through
 * writeDate; some writes are gated by isDeviceReady. Incoming packets reach onReceiverData, are
 * dispatched on their command byte, decoded from big-endian fields and reported to the UI as
 * broadcast intents. Step and sleep records collect in lists between a summary packet, which
 * clears the list, and an end packet, which broadcasts it.
 */
package com.cb.ble.external;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BleDeviceManager implements BleConnectLisener, BleTransportLisener {
	protected static final String TAG = "A10-Ble";
	private static BleDeviceManager instance = null;
	private Context mContext;
	private BluetoothLe4ExternalService mBleService;
	public static final int DEFAULT_YEAR = 2015;

	/**
	 * Creates the instance lazily and keeps the Context of the first call. Every call also
	 * restarts the service and schedules another initService, even when the service is already
	 * registered.
	 */
	public static  BleDeviceManager getInstance(Context context) {
		if (instance == null) {
			instance = new BleDeviceManager(context);
		}
		instance.startService();

		return instance;
	}

	/**
	 * initService either registers with an existing service or starts it and relies on the delayed
	 * handler message to register later.
	 */
	public BleDeviceManager(Context context) {
		mContext = context;
		initService();
	}

	/**
	 * After 200 ms the handler runs initService. If the service is still null, initService calls
	 * startService again, so the lookup repeats every 200 ms until it succeeds.
	 */
	public void startService() {
		Intent gattServiceIntent = new Intent(mContext,
				BluetoothLe4ExternalService.class);
		mContext.startService(gattServiceIntent);
		mHandler.sendEmptyMessageDelayed(SET_BLE_AUTO_RECONNECT, 200);
	}

	/**
	 * Registering always turns auto reconnect off. Callers who want it must call setAutoReconnect
	 * afterwards.
	 */
	public void initService() {
		mBleService = BluetoothLe4ExternalService.getService();
		if (mBleService != null) {
			mBleService.registerBleLinser(this, this);
			mBleService.setAutoReconnect(false);
		} else
			startService();
	}

	public void setAutoReconnect(boolean auto){
		if (mBleService != null) {
			mBleService.setAutoReconnect(auto);
		} 
	}
	
	/**
	 * Only drops the connection; the service itself keeps running.
	 */
	public void destartService() {
		disConnectDevice();
	}

	@Override
	public void onConnectError(int errorCode) {
		Intent uiIntent = new Intent("com.cb.ble.ACTION_CONNECT_DEVICE_ERROR");
		uiIntent.putExtra("errorCode", errorCode);
		mContext.sendBroadcast(uiIntent);
	}

	@Override
	public void onConnectStateChange(int state) {
		Intent uiIntent = new Intent("com.cb.ble.ACTION_CONNECT_STATE_CHANGE");
		uiIntent.putExtra("connectState", state);
		mContext.sendBroadcast(uiIntent);
	}

	/**
	 * The bytes are turned into a String with the platform default charset. The method always
	 * returns false.
	 */
	@Override
	public boolean onReceiverInfoData(int type, byte[] data) {
		Intent uiIntent = new Intent("com.cb.ble.ACTION_READ_DEVICE_INFO");
		uiIntent.putExtra("infoType", type);
		uiIntent.putExtra("deviceInfo", new String(data));
		mContext.sendBroadcast(uiIntent);
		return false;
	}

	/**
	 * Returns true only when the realtime-step or step-summary handler accepted the packet. Every
	 * other packet, including one that is empty or too short, yields false.
	 */
	@Override
	public boolean onReceiverData(byte[] data) {
		boolean res = false;
		if (data == null || data.length < 1)
			return res;
		int cmd = data[0];
		// 0x7f prefixed packets carry the command in the second byte
		if (cmd == BleConfig.BT_ACK_FLAG) {
			if (data.length < 2)
				return res;
			cmd = data[1];
		}
		// The handlers receive the whole array, including any ack prefix. For a packet
		// {BT_ACK_FLAG, X, ...} the switch uses X, but only onReceiverWarmSettingResult re-checks
		// for the prefix.
		switch (cmd) {
		case BleConfig.BT_ACK_HEART_DATA:
		case BleConfig.BT_SYNC_DATA_HEART_END:
		case BleConfig.BT_HEART_BREATHE_END:
			onReceivedEcgData(data);
			break;
		case BleConfig.BT_ACK_HEART_DATA_STATE:
			if (data.length >= 2)
				onReceivedEcgSignal(data[1]);
			break;
		case BleConfig.CLOCK_WARN_SETTING:
		case BleConfig.LONG_REST_START:
			onReceiverWarmSettingResult(data);
			break;
		case BleConfig.BT_RT_STEP_INFO:// realtime step data
			res = onReceiverRealTimeData(data);
			break;
		case BleConfig.BT_ACK_TOTAL_STEP_DATA:// step summary
			res = onReceiverRunDataSummary(data);
			break;
		case BleConfig.BT_ACK_STEP_RECODER_DETAIL:// step details
			res = onReceiverRunDataDetail(data);
			break;
		case BleConfig.BT_CMD_STEP_DATA_FINISH:// step data end
			onReciverStepDataEnd(data);
			break;
		case BleConfig.BT_ACK_SLEEP_SUMMAY_DATA://sleep summary
			onReceiverSleepDataSummary(data);
			break;
		case BleConfig.BT_ACK_SLEEP_RECODER_DETAIL://sleep details
			onReceiverSleepDataDetail(data);
			break;
		case BleConfig.BT_CMD_SLEEP_DATA_FINISH://sleep data end
			onReciverSleepDataEnd(data);
			break;
		case BleConfig.BT_CMD_SET_OWNER_INFO:// bound result
			onReceiverBoundResult(data);
			break;
		default:
			break;
		}
		return res;
	}

	private void parseAck(byte[] data) {
		int type = data[0];
	}

	/**
	 * Maps a device command byte to a NoticeType constant. Unmatched bytes give 0, which no
	 * NoticeType constant uses.
	 */
	private int getWarmSettingType(int type) {
		int setType = 0;
		switch (type) {
		case BleConfig.LONG_REST_START:
			setType = NoticeType.NOTILE_TYPE_LONG_RESET;
			break;
		case BleConfig.BT_CMD_CALL_NOTICE:
			setType = NoticeType.NOTILE_TYPE_COMING_CALL;
			break;
		case BleConfig.BT_CMD_CALL_ANSWER:
			setType = NoticeType.NOTILE_TYPE_CALL_ANSWER;
			break;
		case BleConfig.BT_CMD_SMS_NOTICE:
			setType = NoticeType.NOTILE_TYPE_COMING_SMS;
			break;
		case BleConfig.BT_CMD_NOTIFI_QQ:
			setType = NoticeType.NOTILE_TYPE_QQ;
			break;
		case BleConfig.BT_CMD_NOTIFI_WX:
			setType = NoticeType.NOTILE_TYPE_WECHAT;
			break;
		case BleConfig.CLOCK_WARN_SETTING:
			setType = NoticeType.NOTILE_TYPE_CLOCK;
			break;
		default:
			break;
		}
		return setType;
	}

	/**
	 * Returns null while the service has not been obtained yet.
	 */
	public List<BluetoothDevice> getScanDeviceList() {
		if (mBleService == null)
			return null;
		return mBleService.getScanDeviceList();

	}

	/**
	 * Does nothing when the service is missing; the address goes to connectWithScan with false as
	 * its second argument.
	 */
	public void connectDevice(String address) {
		Log.i("test", "connectDevice address:" + address);
		if (mBleService != null)
			mBleService.connectWithScan(address, false);
	}

	public void disConnectDevice() {
		if (mBleService != null)
			mBleService.disconnect();
	}

	/**
	 * Returns 0, which is outside the BleState range of 100 to 107, and starts the service while
	 * it is unavailable.
	 */
	public int getDeviceConnectState() {
		if (mBleService == null) {
			startService();
			return 0;
		}
		return mBleService.getConnectionState();
	}

	public boolean isDeviceReady(){
		return mBleService != null && mBleService.isDeviceReady();
	}
	/**
	 * When the service is missing, this only starts it and returns, so the caller has to call
	 * startScan again.
	 */
	public void startScan() {
		if (mBleService == null) {
			startService();
			return;
		}
		if (mBleService != null)
			mBleService.startScan();
	}

	public void stopScan() {
		if (mBleService != null)
			mBleService.stopScan();
	}

	public void getDeviceInfo(int infoType) {
		if (mBleService != null)
			mBleService.readDeviceInfo(infoType);
	}

	/**
	 * Turns the local adapter address into six bytes after the command byte. For example,
	 * "0A:1B:2C:3D:4E:5F" becomes {cmd, 0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F}.
	 */
	public void setRemoteDeviceOwner() {
		String address = BluetoothAdapter.getDefaultAdapter().getAddress();
		String addr[] = address.split(":");
		byte[] data = new byte[7];
		data[0] = BleConfig.BT_CMD_SET_OWNER_INFO;
		for (int i = 0; i < addr.length; i++) {
			data[i + 1] = (byte) Integer.parseInt(addr[i], 16);
		}
		writeDataToBle(data);
	}

	/**
	 * Commands sent while the device is not ready are logged and dropped, not queued.
	 */
	public void writeDataToBle(byte[] data) {
		if (isDeviceReady()) {
			mBleService.writeDate(data);
		} else {
			Log.e(TAG, "isServiceDiscovered false");
		}
	}

	public void requestHeartData(boolean start) {
		byte writeData[];
		if (start)
			writeData = new byte[] { BleConfig.BT_SYNC_DATA_HEART };
		else
			writeData = new byte[] { BleConfig.BT_SYNC_DATA_HEART_END };
		writeDataToBle(writeData);
	}

	public void requestBreatheData(boolean start) {
		byte writeData[];
		if (start)
			writeData = new byte[] { BleConfig.BT_HEART_BREATHE_START };
		else
			writeData = new byte[] { BleConfig.BT_HEART_BREATHE_END };
		writeDataToBle(writeData);
	}

	/**
	 * Writes the clock, then the user profile, then the step request, in that order. The first two
	 * bypass the readiness check that syncRunData applies.
	 */
	public void requestRunData(int height, int weight) {
		syncTime();
		syncUserInfo(height, weight);
		syncRunData();
	}

	private void syncTime() {
		if (mBleService == null) {
			startService();
			return;
		}

		// The year goes out as an offset from DEFAULT_YEAR in one byte, so 2015 + 9 is sent as 9.
		// Seconds are parsed into times[5] but are not sent.
		String time = DateAndTimeUtil.getCurrTime("yyyy:MM:dd:HH:mm:ss");
		String[] times = time.split(":");
		int y = Integer.parseInt(times[0]) - DEFAULT_YEAR;
		int M = Integer.parseInt(times[1]);
		int d = Integer.parseInt(times[2]);
		int h = Integer.parseInt(times[3]);
		int m = Integer.parseInt(times[4]);
		byte writeData[] = new byte[] { BleConfig.BT_CMD_SET_TIME, (byte) y, (byte) M, (byte) d,
				(byte) h, (byte) m };
		mBleService.writeDate(writeData);
	}

	private void syncUserInfo(int height, int weight) {
		if (mBleService == null) {
			startService();
			return;
		}
		// Only the low byte of height is sent, so 300 wraps to 44. Weight is sent as four
		// big-endian bytes, so 70 becomes 00 00 00 46.
		byte h = (byte) (height & 0xff);
		byte w1 = (byte) ((weight >> 24) & 0xff);
		byte w2 = (byte) ((weight >> 16) & 0xff);
		byte w3 = (byte) ((weight >> 8) & 0xff);
		byte w4 = (byte) (weight & 0xff);
		byte writeData[] = new byte[] { BleConfig.BT_CMD_SET_USER_INFO, h, w1, w2, w3, w4 };
		mBleService.writeDate(writeData);
	}

	public void syncRunData() {
		byte writeData[] = new byte[] { BleConfig.BT_CMD_REQ_STEP_DATA };
		writeDataToBle(writeData);
	}

	/**
	 * The start fields hold the timestamp of the first detail record. A field is filled only while
	 * it still holds its initial value: -1 for the year, 0 for the others.
	 */
	private int mStartYear = -1;
	private int mStartMonth = 0;
	private int mStartDate = 0;
	private int mStartHour = 0;
	private int mStartMinute = 0;
	private List<StepBean> mStepList = new ArrayList<StepBean>();

	/**
	 * Needs at least 17 bytes. Bytes 1-4 hold the packed time; 5-6, 7-8 and 9-10 hold two-byte
	 * steps, distance and heat; 13-16 hold one-byte per-values; bytes 11-12 are not read. The
	 * method always returns false.
	 */
	private boolean onReceiverRunDataDetail(byte[] data) {
		boolean res = false;
		if (data.length < 17)
			return res;

		long time = (data[1] & 0xff) << 24;
		time = time | ((data[2] & 0xff) << 16);
		time = time | ((data[3] & 0xff) << 8);
		time = time | (data[4] & 0xff);

		// packed timestamp: year offset, month, day, hour, minute
		int y = (int) ((time >> 27 & 0x1f) + DEFAULT_YEAR);
		int m = (int) (time >> 23 & 0xf);
		int d = (int) (time >> 18 & 0x1f);
		int h = (int) (time >> 13 & 0x1f);
		int min = (int) (time >> 7 & 0x3f);

		if (mStartYear < 0)
			mStartYear = y;
		if (mStartMonth == 0)
			mStartMonth = m;
		if (mStartDate == 0)
			mStartDate = d;
		if (mStartHour == 0)
			mStartHour = h;
		if (mStartMinute == 0)
			mStartMinute = min;
		
		int step = (data[5] & 0xff) << 8;
		step = step | (data[6] & 0xff);
		
		int dis = (data[7] & 0xff) << 8;
		dis = dis | (data[8] & 0xff);
		
		int heat = (data[9] & 0xff) << 8;
 		heat = heat | (data[10] & 0xff);

		int runTimePer = (data[13] & 0xff);
		int runStepPer = (data[14] & 0xff);
		int runDisPer = (data[15] & 0xff);
		int runHeatPer = (data[16] & 0xff);
		
		// The deprecated Date constructor takes the year minus 1900 and a zero-based month, hence
		// both adjustments. It uses the default time zone.
		Date date = new Date(y - 1900, m-1, d, h, min);
		long data_time = date.getTime();
		int weekOfYear = DateAndTimeUtil.getWeekOfYear(date);

		mStepList.add(new StepBean(data_time, weekOfYear, step, dis, heat, runStepPer,runDisPer, runHeatPer));

		return res;
	}

	private int mTotalStep, mTotalDistance;
	private int mTotalCaloric;
	private int mTotalMinute;

	/**
	 * Needs at least 14 bytes. Bytes 3-5, 6-8 and 9-11 hold three-byte big-endian totals for
	 * steps, distance and calories, and bytes 12-13 hold minutes; bytes 1-2 are not read. Clearing
	 * mStepList starts a new batch of detail records.
	 */
	private boolean onReceiverRunDataSummary(byte[] data) {
		if (data.length < 14)
			return false;
		mTotalStep = 0;
		mTotalCaloric = 0;
		mTotalDistance = 0;
		mTotalStep = ((data[3] & 0xff) << 16);
		mTotalStep = mTotalStep | ((data[4] & 0xff) << 8);
		mTotalStep = mTotalStep | (data[5] & 0xff);
		mTotalDistance = ((data[6] & 0xff) << 16);
		mTotalDistance = mTotalDistance | ((data[7] & 0xff) << 8);
		mTotalDistance = mTotalDistance | (data[8] & 0xff);
		mTotalCaloric = ((data[9] & 0xff) << 16);
		mTotalCaloric = mTotalCaloric | ((data[10] & 0xff) << 8);
		mTotalCaloric = mTotalCaloric | (data[11] & 0xff);
		mTotalMinute = (data[12] & 0xff) << 8;
		mTotalMinute = mTotalMinute | (data[13] & 0xff);// 2b
		
		mStepList.clear();
		
		return true;
	}

	/**
	 * Broadcasts the ArrayList itself as Serializable. The list is not cleared here; the next
	 * summary packet clears it.
	 */
	private void onReciverStepDataEnd(byte[] data) {
		Intent uiIntent = new Intent("com.cb.ble.ACTION_STEP_DATA");
		uiIntent.putExtra("stepData", (Serializable) mStepList);
		mContext.sendBroadcast(uiIntent);
	}

	
	/**
	 * Needs at least 7 bytes. Steps, distance and calories are each two big-endian bytes, so 01 2C
	 * means 300 steps.
	 */
	private boolean onReceiverRealTimeData(byte[] data) {
		if (data.length < 7)
			return false;
		int steps = (data[1] & 0xff) << 8;
		steps = steps | (data[2] & 0xff);

		int dis = (data[3] & 0xff) << 8;
		dis = dis | (data[4] & 0xff);

		int caloric = (data[5] & 0xff) << 8;
		caloric = caloric | (data[6] & 0xff);

		Intent uiIntent = new Intent("com.cb.ble.ACTION_RT_STEP_DATA");
		uiIntent.putExtra("rtStep", steps);
		uiIntent.putExtra("rtDistance", dis);
		uiIntent.putExtra("rtCaloric", caloric);
		mContext.sendBroadcast(uiIntent);

		return true;
	}

	private List<SleepTimeBean> sleepEachList = new ArrayList<SleepTimeBean>();
	private String startTime,endTime;
	/**
	 * The parse strings carry no zero padding, for example "...-3-5 9:7". SimpleDateFormat still
	 * reads such single-digit numeric fields because the separators delimit them.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Needs at least 10 bytes. Byte 1 is the state; bytes 2-5 and 6-9 are start and end times in
	 * the same packed layout as step records. Duration is end minus start divided by 60000, so
	 * 23:40 to 01:10 on the next day gives 90 minutes. A parse failure skips the record.
	 */
	private void onReceiverSleepDataDetail(byte[] data) {
		if (data.length < 10)
			return;
		SleepTimeBean each = new SleepTimeBean();
		byte state = data[1];
		long time_start = (data[2] & 0xff) << 24;
		time_start = time_start | ((data[3] & 0xff) << 16);
		time_start = time_start | ((data[4] & 0xff) << 8);
		time_start = time_start | (data[5] & 0xff);
		
		int y_start = (int) ((time_start >> 27 & 0x1f) + DEFAULT_YEAR);
		int m_start = (int) (time_start >> 23 & 0xf);
		int d_start = (int) (time_start >> 18 & 0x1f);
		int h_start = (int) (time_start >> 13 & 0x1f);
		int min_start = (int) (time_start >> 7 & 0x3f);
		startTime = y_start+"-"+m_start+"-"+d_start+" "+h_start+":"+min_start;
		
		long time_end = (data[6] & 0xff) << 24;
		time_end = time_end | ((data[7] & 0xff) << 16);
		time_end = time_end | ((data[8] & 0xff) << 8);
		time_end = time_end | (data[9] & 0xff);
		int y_end = (int) ((time_end >> 27 & 0x1f) + DEFAULT_YEAR);
		int m_end = (int) (time_end >> 23 & 0xf);
		int d_end = (int) (time_end >> 18 & 0x1f);
		int h_end = (int) (time_end >> 13 & 0x1f);
		int min_end = (int) (time_end >> 7 & 0x3f);
		 endTime = y_end+"-"+m_end+"-"+d_end+" "+h_end+":"+min_end;
		 try {
			Date start = df.parse(startTime);
			Date end = df.parse(endTime);
			long diff = end.getTime() - start.getTime();
			long mins = diff / (60 * 1000);
			// States 0 to 3 are copied as the type. Any other value leaves the SleepTimeBean type
			// at whatever its default is.
			switch (state) {
			case 0:
				each.setType(0);
				break;
			case 1:
				each.setType(1);
				break;
			case 2:
				each.setType(2);
				break;
			case 3:
				each.setType(3);
				break;	
			}
			each.setStartTime(start.getTime());
			each.setSleepTime((int)mins);
			sleepEachList.add(each);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The list is cleared before the length check, so even a short summary packet starts a fresh
	 * sleep batch.
	 */
	private void onReceiverSleepDataSummary(byte[] data) {
		sleepEachList.clear();
		if (data.length < 10)
			return;
		int data_count = 0;
		data_count = (data[1]&0xff);
		
		long time_start = (data[2] & 0xff) << 24;
		time_start = time_start | ((data[3] & 0xff) << 16);
		time_start = time_start | ((data[4] & 0xff) << 8);
		time_start = time_start | (data[5] & 0xff);
		
		int y_start = (int) ((time_start >> 27 & 0x1f) + DEFAULT_YEAR);
		int m_start = (int) (time_start >> 23 & 0xf);
		int d_start = (int) (time_start >> 18 & 0x1f);
		int h_start = (int) (time_start >> 13 & 0x1f);
		int min_start = (int) (time_start >> 7 & 0x3f);
		
		long time_end = (data[6] & 0xff) << 24;
		time_end = time_end | ((data[7] & 0xff) << 16);
		time_end = time_end | ((data[8] & 0xff) << 8);
		time_end = time_end | (data[9] & 0xff);
		int y_end = (int) ((time_end >> 27 & 0x1f) + DEFAULT_YEAR);
		int m_end = (int) (time_end >> 23 & 0xf);
		int d_end = (int) (time_end >> 18 & 0x1f);
		int h_end = (int) (time_end >> 13 & 0x1f);
		int min_end = (int) (time_end >> 7 & 0x3f);
	}

	/**
	 * The list is cleared even when the request is not sent because the device is not ready.
	 */
	public void requestSleepData() {
		if (mBleService == null) {
			startService();
			return;
		}
		sleepEachList.clear();
		byte writeData[] = new byte[] { BleConfig.BT_CMD_REQ_SLEEP_DATA };
		if (isDeviceReady())
			mBleService.writeDate(writeData);
	}
	
	private void onReciverSleepDataEnd(byte[] data) {
		Intent uiIntent = new Intent("com.cb.ble.ACTION_SLEEP_DATA");
		uiIntent.putExtra("sleepData", (Serializable) sleepEachList);
		mContext.sendBroadcast(uiIntent);
	}


	private void onReceivedEcgSignal(int state) {
		Intent uiIntent = new Intent("com.cb.ble.ACTION_ECG_SIGNAL");
		uiIntent.putExtra("ecgSignal", state);
		mContext.sendBroadcast(uiIntent);
	}

	private void onReceivedEcgData(byte[] data) {
		Intent uiIntent = new Intent("com.cb.ble.ACTION_ECG_DATA");
		uiIntent.putExtra("ecgData", data);
		mContext.sendBroadcast(uiIntent);
	}

	/**
	 * The result comes from a signed byte, so a value of 0x80 or above arrives as a negative int.
	 * With the ack prefix, the type and result shift one byte to the right.
	 */
	private void onReceiverWarmSettingResult(byte[] data) {
		if (data.length < 2)
			return;
		int type = data[0];
		int result = data[1];
		if(type == BleConfig.BT_ACK_FLAG){
			if (data.length < 3)
				return;
			type = data[1];
			result = data[2];
		}
		Intent uiIntent = new Intent("com.cb.ble.ACTION_WARM_SETTING");
		uiIntent.putExtra("setType", getWarmSettingType(type));
		uiIntent.putExtra("setResult", result);
		mContext.sendBroadcast(uiIntent);
	}

	private void onReceiverBoundResult(byte[] data) {
		String owner = byte2HexString(data);
	}

	/**
	 * Builds ten bytes: command, open flag, a mode byte (1 for once or everyday, 7 for custom),
	 * year/month/day or 0xff, hour, minute, day flag and id. Once and everyday force the day flag
	 * to 0xff; custom keeps the caller's value. An unknown type leaves bytes 2-5 at zero, and each
	 * int keeps only its low 8 bits.
	 */
	@SuppressLint("ShowToast")
	public void sendClockWarnSetting(boolean open, int type, int year,
			int month, int date, int hour, int minute, int dayflag, int id) {
		if (mBleService == null) {
			startService();
			return;
		}
		byte writeData[] = new byte[10];
		writeData[0] = BleConfig.CLOCK_WARN_SETTING;
		writeData[1] = open ? (byte) BleConfig.CLOCK_WARN_SETTING_OPEN : (byte) BleConfig.CLOCK_WARN_SETTING_CLOSE;
		switch (type) {
		case BleConfig.CLOCK_WARN_TYPE_ONCE:
			writeData[2] = 1;
			writeData[3] = (byte) year;
			writeData[4] = (byte) month;
			writeData[5] = (byte) date;
			dayflag = 0xff;
			break;
		case BleConfig.CLOCK_WARN_TYPE_EVERYDAY:
			writeData[2] = 1;
			writeData[3] = (byte) 0xff;
			writeData[4] = (byte) 0xff;
			writeData[5] = (byte) 0xff;
			dayflag = 0xff;
			break;
		case BleConfig.CLOCK_WARN_TYPE_CUSTOM:
			writeData[2] = 0x07;
			writeData[3] = (byte) 0xff;
			writeData[4] = (byte) 0xff;
			writeData[5] = (byte) 0xff;
			break;
		default:
			break;
		}
		writeData[6] = (byte) hour;
		writeData[7] = (byte) minute;
		writeData[8] = (byte) dayflag;
		writeData[9] = (byte) id;
		mBleService.writeDate(writeData);
	}

	/**
	 * The long-rest notice sends hour 0 and 60 minutes when enabled and 0 minutes when disabled.
	 * NOTILE_TYPE_CLOCK falls to default and writes nothing. Call and SMS notices write without a
	 * readiness check, while QQ and WeChat notices are gated by it.
	 */
	public void sendNotice(int type, boolean enable) {
		if (mBleService == null) {
			startService();
			return;
		}
		switch (type) {
		case NoticeType.NOTILE_TYPE_LONG_RESET:
			int hour = 0;
			int min = enable ? 60 : 0;
			byte writeData[] = new byte[3];
			writeData[0] = BleConfig.LONG_REST_START;
			writeData[1] = (byte) hour;
			writeData[2] = (byte) min;
			mBleService.writeDate(writeData);
			break;
		case NoticeType.NOTILE_TYPE_COMING_CALL:
			sendCallNotice();
			break;
		case NoticeType.NOTILE_TYPE_CALL_ANSWER:
			sendCallAnswer();
			break;
		case NoticeType.NOTILE_TYPE_COMING_SMS:
			sendSMSNotice();
			break;
		case NoticeType.NOTILE_TYPE_QQ:
			notifiQQ();
			break;
		case NoticeType.NOTILE_TYPE_WECHAT:
			notifiWX();
			break;
		default:
			break;
		}
	}

	@SuppressLint("ShowToast")
	private void sendSMSNotice() {
		byte writeData[] = new byte[] { BleConfig.BT_CMD_SMS_NOTICE };
		mBleService.writeDate(writeData);
	}

	@SuppressLint("ShowToast")
	private void sendCallNotice() {
		byte writeData[] = new byte[] { BleConfig.BT_CMD_CALL_NOTICE };
		mBleService.writeDate(writeData);
	}

	@SuppressLint("ShowToast")
	private void sendCallAnswer() {
		byte writeData[] = new byte[] { BleConfig.BT_CMD_CALL_ANSWER };
		mBleService.writeDate(writeData);
	}

	private void notifiQQ() {
		byte writeData[] = new byte[] { BleConfig.BT_CMD_NOTIFI_QQ };
		if (isDeviceReady())
			mBleService.writeDate(writeData);
	}

	private void notifiWX() {
		byte writeData[] = new byte[] { BleConfig.BT_CMD_NOTIFI_WX };
		if (isDeviceReady())
			mBleService.writeDate(writeData);
	}

	public static final int TYPE_STEP_SUMMARY = 201,TYPE_STEP_DETAIL = 202,TYPE_STEP_REALTIME = 203, TYPE_STEP_FINISH = 204,TYPE_SLEEP_SUMMARY = 205,TYPE_SLEEP_DETAIL = 206,TYPE_SLEEP_FINISH= 207,TYPE_SETTING_TIME = 208,TYPE_SETING_NOTICE = 209;
	public static final int TYPE_HEART_DATA = 210,TYPE_BOUND_RESULT =211;


	/**
	 * Emits two uppercase hex digits per byte, so {0x0A, (byte) 0xFF} becomes "0AFF" and an empty
	 * array becomes "". A null argument throws IllegalArgumentException.
	 */
	@SuppressLint("DefaultLocale")
	public static final String byte2HexString(byte[] b) {
		String hs = "";
		String stmp = "";

		if (b == null) {
			throw new IllegalArgumentException(
					"Argument b ( byte array ) is null! ");
		}
		for (int n = 0; n < b.length; n++) {
			stmp = Integer.toHexString(b[n] & 0xff);
			hs = hs + ((stmp.length() == 1) ? "0" + stmp : stmp);
		}
		return hs.toUpperCase();
	}

	private static final int SET_BLE_AUTO_RECONNECT = 1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_BLE_AUTO_RECONNECT:
				initService();
				break;
			default:
				break;
			}
		}
	};
}
