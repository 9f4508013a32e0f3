/*
 * Runs each public job of BleDeviceManager once against a fresh Band. It checks the connect-state
 * broadcasts, the decoded step, sleep, real-time and ECG broadcasts, and the raw packets the Band
 * logs. Time passes only through idle, and most tests call connect first so the service has a
 * ready link.
 */
package com.cb.ble.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.cb.ble.example.BandExample;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/** One test a job, through BleDeviceManager and the service against the band. */
public class JobsTest extends BandTestBase {

    private static Date at(int day, int hour, int minute) {
        return new GregorianCalendar(2026, 11, day, hour, minute).getTime();
    }

    @Test
    public void getInstanceStartsTheServiceAndRegistersItsListeners() {
        assertNotNull(BluetoothLe4ExternalService.getService());
        manager.startScan();
        idle(100);
        // State 100 marks a scan start, so seeing it shows the service started by getInstance is
        // listening.
        assertEquals(Arrays.asList(100), states());
    }

    @Test
    public void scanFindsTheBandAndStops() {
        manager.startScan();
        idle(100);
        band.advertise();
        idle(100);
        List<BluetoothDevice> found = manager.getScanDeviceList();
        assertEquals(BAND, found.get(0).getAddress());
        manager.stopScan();
        idle(100);
        assertEquals(Arrays.asList(100, 101), states());
    }

    @Test
    public void connectReachesReadyWithFirmwareAndModel() {
        connect();
        // Connecting broadcasts exactly these five states and reads the firmware (type 2) and then
        // the model (type 1) along the way.
        assertEquals(Arrays.asList(104, 104, 105, 106, 107), states());
        List<Intent> info = received(BleActions.ACTION_READ_DEVICE_INFO);
        assertEquals(2, info.get(0).getIntExtra(BleActions.DEVICE_INFO_TYPE, -1));
        assertEquals("2.1.7", info.get(0).getStringExtra(BleActions.DEVICE_INFO));
        assertEquals(1, info.get(1).getIntExtra(BleActions.DEVICE_INFO_TYPE, -1));
        assertEquals("A10", info.get(1).getStringExtra(BleActions.DEVICE_INFO));
    }

    @Test
    public void connectStateAndReadiness() {
        assertEquals(0, manager.getDeviceConnectState());
        assertFalse(manager.isDeviceReady());
        connect();
        assertEquals(2, manager.getDeviceConnectState());
        assertTrue(manager.isDeviceReady());
    }

    @Test
    public void disconnectReports103AndClearsReadiness() {
        connect();
        manager.disConnectDevice();
        idle(100);
        assertEquals(Integer.valueOf(103), states().get(states().size() - 1));
        assertFalse(manager.isDeviceReady());
        assertEquals(0, manager.getDeviceConnectState());
    }

    @Test
    public void deviceInfoReadsEachOfTheFour() {
        connect();
        // Clearing the log before each request leaves exactly one device-info broadcast to read
        // with get(0).
        clearBroadcasts();
        String[] expected = {"CB Health", "A10", "2.1.7", "HW-3"};
        for (int type = 0; type < 4; type++) {
            manager.getDeviceInfo(type);
            idle(50);
            Intent info = received(BleActions.ACTION_READ_DEVICE_INFO).get(0);
            assertEquals(type, info.getIntExtra(BleActions.DEVICE_INFO_TYPE, -1));
            assertEquals(expected[type], info.getStringExtra(BleActions.DEVICE_INFO));
            clearBroadcasts();
        }
    }

    private static void clearBroadcasts() {
        BandExample.BROADCASTS.clear();
    }

    @Test
    public void ownerSendsThePhoneMac() {
        connect();
        manager.setRemoteDeviceOwner();
        idle(100);
        // 23, then the six bytes of PHONE, the adapter address set in start.
        assertEquals("23A45E60C21907", hex(0x23));
    }

    @Test
    public void stepHistoryComesFromTheBandRecords() throws Exception {
        band.addStepRecord(at(23, 8, 5), 1520, 1130, 64, 18, 25, 40, 38, 35);
        band.addStepRecord(at(24, 12, 0), 3010, 2260, 121, 34, 45, 60, 58, 55);
        connect();
        manager.requestRunData(176, 68);
        idle(500);
        Calendar now = Calendar.getInstance();
        // Bytes 1 and 2 of the 0x20 packet are the year minus 2015 and the 1-based month of the
        // current clock, not of any record.
        assertEquals(now.get(Calendar.YEAR) - 2015, band.getLastReceived(0x20)[1]);
        assertEquals(now.get(Calendar.MONTH) + 1, band.getLastReceived(0x20)[2]);
        // The first argument, 176, fills one byte (B0); the second, 68, fills four big-endian
        // bytes (00 00 00 44).
        assertEquals("21B000000044", hex(0x21));
        @SuppressWarnings("unchecked")
        List<StepBean> steps = (List<StepBean>) last(BleActions.ACTION_STEP_DATA)
                .getSerializableExtra(BleActions.STEP_DATA);
        assertEquals(2, steps.size());
        StepBean first = steps.get(0);
        assertEquals(at(23, 8, 5).getTime(), first.getTime());
        // Week 52 comes from DateAndTimeUtil.getWeekOfYear under the default locale's week rules.
        assertEquals(52, first.getWeekOfYear());
        // The record's minutes (18) and its first per-cent value (25) are not in the bean; the
        // three run percentages are the record's last three values.
        assertEquals(Arrays.asList(1520, 1130, 64, 40, 38, 35), Arrays.asList(first.getStep(),
                first.getDistance(), first.getHeat(), first.getRunStepPer(), first.getRunDistancePer(),
                first.getRunHeatPer()));
        assertEquals(at(24, 12, 0).getTime(), steps.get(1).getTime());
        assertEquals(3010, steps.get(1).getStep());
        // These totals come from the upload header and are sums of both records: 1520 + 3010 =
        // 4530 steps, 1130 + 2260 = 3390, 64 + 121 = 185, and minutes 18 + 34 = 52.
        assertEquals(Arrays.asList(4530, 3390, 185, 52), Arrays.asList(field("mTotalStep"),
                field("mTotalDistance"), field("mTotalCaloric"), field("mTotalMinute")));
    }

    private Object field(String name) throws Exception {
        // Reads a private field of the manager, so renaming that field breaks this test.
        java.lang.reflect.Field f = BleDeviceManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(manager);
    }

    @Test
    public void realTimeStepsArePushed() {
        connect();
        band.pushRealTime(5400, 4050, 220);
        idle(100);
        Intent rt = last(BleActions.ACTION_RT_STEP_DATA);
        assertEquals(5400, rt.getIntExtra(BleActions.RT_STEP, -1));
        assertEquals(4050, rt.getIntExtra(BleActions.RT_DISTANCE, -1));
        assertEquals(220, rt.getIntExtra(BleActions.RT_CALORIC, -1));
    }

    @Test
    public void sleepHistoryHasTypesStartsAndMinutes() {
        band.addSleepSegment(1, at(23, 23, 10), at(24, 0, 40));
        band.addSleepSegment(3, at(24, 0, 40), at(24, 3, 5));
        connect();
        manager.requestSleepData();
        idle(500);
        @SuppressWarnings("unchecked")
        List<SleepTimeBean> sleep = (List<SleepTimeBean>) last(BleActions.ACTION_SLEEP_DATA)
                .getSerializableExtra(BleActions.SLEEP_DATA);
        assertEquals(2, sleep.size());
        assertEquals(1, sleep.get(0).getType());
        assertEquals(at(23, 23, 10).getTime(), sleep.get(0).getStartTime());
        // Minutes from start to end: 23:10 to 00:40 is 90, and 00:40 to 03:05 is 145.
        assertEquals(90, sleep.get(0).getSleepTime());
        assertEquals(3, sleep.get(1).getType());
        assertEquals(145, sleep.get(1).getSleepTime());
    }

    @Test
    public void clockSettingIsConfirmedAsClockType() {
        connect();
        manager.sendClockWarnSetting(true, 2, 0, 0, 0, 7, 30, 0x1f, 1);
        idle(100);
        Intent warm = last(BleActions.ACTION_WARM_SETTING);
        // The confirmation carries the clock type even though 2 was passed as the type, and result
        // 0 is the byte the Band sends after the command.
        assertEquals(NoticeType.NOTILE_TYPE_CLOCK, warm.getIntExtra(BleActions.SET_TYPE, -1));
        // Makes sure the two constants differ, so the check above cannot pass with the WeChat
        // type.
        assertNotEquals(NoticeType.NOTILE_TYPE_WECHAT, NoticeType.NOTILE_TYPE_CLOCK);
        assertEquals(0, warm.getIntExtra(BleActions.SET_RESULT, -1));
    }

    @Test
    public void noticesReachTheBand() {
        connect();
        for (int type = NoticeType.NOTILE_TYPE_LONG_RESET; type <= NoticeType.NOTILE_TYPE_WECHAT; type++) {
            manager.sendNotice(type, true);
        }
        idle(500);
        // Of these notice packets only 0x36 draws a reply, so the last setting broadcast confirms
        // it, with type 1.
        assertEquals(1, last(BleActions.ACTION_WARM_SETTING).getIntExtra(BleActions.SET_TYPE, -1));
        // Switched on, the long-rest packet carries 00 3C after 36, where CommandTest shows that
        // off gives 00 00; the other notices are the bare command byte.
        assertEquals(Arrays.asList("36003C", "3A", "3B", "39", "3D", "3E"),
                Arrays.asList(hex(0x36), hex(0x3a), hex(0x3b), hex(0x39), hex(0x3d), hex(0x3e)));
    }

    @Test
    public void heartAndBreatheStartAndStop() {
        band.setEcg(1, (byte) 0x12, (byte) 0x34);
        connect();
        manager.requestHeartData(true);
        manager.requestHeartData(false);
        manager.requestBreatheData(true);
        manager.requestBreatheData(false);
        idle(500);
        List<Intent> signal = received(BleActions.ACTION_ECG_SIGNAL);
        // One 0x42 signal each for the heart start (0x40) and the breathe start (0x44).
        assertEquals(2, signal.size());
        assertEquals(1, signal.get(0).getIntExtra(BleActions.ECG_SIGNAL, -1));
        StringBuilder data = new StringBuilder();
        for (Intent intent : received(BleActions.ACTION_ECG_DATA)) {
            data.append(BleDeviceManager.byte2HexString(intent.getByteArrayExtra(BleActions.ECG_DATA))).append(' ');
        }
        // Each start yields the 0x43 samples, and each stop is echoed by the band as 41 or 45; all
        // four reach ACTION_ECG_DATA.
        assertEquals("431234 41 431234 45 ", data.toString());
    }

    @Test
    public void requestsBeforeTheServiceRunsAreIgnored() throws Exception {
        // No idle follows getInstance, so the service it asks for never starts, and these requests
        // must be dropped without reaching the Band or throwing.
        stopLibrary();
        BleDeviceManager early = BleDeviceManager.getInstance(RuntimeEnvironment.getApplication());
        early.requestHeartData(true);
        early.requestRunData(176, 68);
        assertTrue(band.getReceived().isEmpty());
    }

    @Test
    public void autoReconnectFindsTheBandAgain() {
        manager.setAutoReconnect(true);
        band.setInRange(false);
        manager.connectDevice(BAND);
        idle(1000);
        band.setInRange(true);
        idle(190_500);
        band.advertise();
        idle(1000);
        // 104 twice for the connect that never completes, 100 and 101 for the heartbeat's scan
        // that finds the band, then the full sequence seen in
        // connectReachesReadyWithFirmwareAndModel.
        assertEquals(Arrays.asList(104, 104, 100, 101, 104, 104, 105, 106, 107), states());
        assertTrue(manager.isDeviceReady());
    }
}
