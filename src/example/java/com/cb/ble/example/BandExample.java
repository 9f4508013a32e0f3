/*
 * Drives each public job of BleDeviceManager once, in order, against a Band object, and prints
 * every library broadcast as one line. start prepares the shadow Bluetooth adapter, listens for
 * every BleActions.ACTION_* action and obtains the manager. From then on idle is the only way time
 * passes. It delivers pending service starts and runs the main-looper tasks, which carry both the
 * library's timers and the Band's replies. BandTestBase reuses start, idle and BROADCASTS, so the
 * unit tests share their behaviour.
 */
package com.cb.ble.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.cb.ble.band.Band;
import com.cb.ble.external.BleActions;
import com.cb.ble.external.BleDeviceManager;
import com.cb.ble.external.BluetoothLe4ExternalService;
import com.cb.ble.external.NoticeType;
import com.cb.ble.external.SleepTimeBean;
import com.cb.ble.external.StepBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Runs every job of the library against the band stand-in, with Robolectric as the host:
 * mvn -B test -Dtest=BandExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.cb.ble.band.ShadowBandGatt.class)
public class BandExample {
    /** Every com.cb.ble.ACTION_* broadcast received since start, in order. */
    public static final List<Intent> BROADCASTS = new ArrayList<>();
    /**
     * The one controller for the library's service. It is created from the first start intent that
     * idle finds and reused for each later one, so repeated startService calls reach the same
     * instance.
     */
    private static ServiceController<BluetoothLe4ExternalService> sService;
    /**
     * When true, print writes nothing; the unit tests start the library quietly and read
     * BROADCASTS instead.
     */
    private static boolean sQuiet;

    /** The host's part: the phone's adapter, a receiver for every action, then the app's getInstance. */
    public static BleDeviceManager start(String phoneAddress, boolean quiet) throws IllegalAccessException {
        Application app = RuntimeEnvironment.getApplication();
        // The adapter must be on. The phone address set here reaches the band byte for byte in the
        // 0x23 owner packet (see JobsTest.ownerSendsThePhoneMac).
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(phoneAddress);
        // Resetting the list and the controller lets start run again later: the next idle then
        // builds a new service instead of feeding intents to one from an earlier run.
        BROADCASTS.clear();
        sService = null;
        sQuiet = quiet;
        IntentFilter filter = new IntentFilter();
        // Reflection picks up every public field of BleActions whose name starts with ACTION_, so
        // a new action is received without editing a list; each such field must be static and hold
        // a String, or get(null) or the cast throws.
        for (Field field : BleActions.class.getFields()) {
            if (field.getName().startsWith("ACTION_")) {
                filter.addAction((String) field.get(null));
            }
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast is stored before it is printed, so BROADCASTS keeps the arrival
                // order that the tests read back.
                BROADCASTS.add(intent);
                print(intent);
            }
        }, filter, Context.RECEIVER_EXPORTED);
        // getInstance asks Android to start the service, which Robolectric only records; idle(300)
        // delivers that start, so the service exists when start returns (JobsTest checks that
        // getService is not null).
        BleDeviceManager manager = BleDeviceManager.getInstance(app);
        idle(300);
        return manager;
    }

    /** Creates and starts the service whenever the library asks Android to, then runs the main looper. */
    public static void idle(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric queues each startService call instead of running it; this loop drains the
        // queue, including starts the library requested during earlier idles.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (sService == null) {
                sService = Robolectric.buildService(BluetoothLe4ExternalService.class, intent).create();
            }
            // Every start intent, the first included, goes to onStartCommand with flags 0 and
            // start id 1.
            sService.withIntent(intent).startCommand(0, 1);
        }
        // Advances the paused main looper's clock by millis and runs each task that falls due,
        // such as Band replies and library timeouts; nothing posted runs between calls to idle,
        // and starts requested during this wait are delivered by the next idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void print(Intent intent) {
        if (sQuiet) {
            return;
        }
        StringBuilder line = new StringBuilder(intent.getAction());
        Bundle extras = intent.getExtras();
        // A broadcast without extras prints its action alone.
        for (String key : extras == null ? new String[0] : extras.keySet().toArray(new String[0])) {
            Object value = extras.get(key);
            line.append(' ').append(key).append('=');
            // Byte arrays print as hex, so the packet 0x43 0x12 0x34 reads 431234.
            if (value instanceof byte[]) {
                line.append(BleDeviceManager.byte2HexString((byte[]) value));
            } else if (value instanceof List) {
                // Only StepBean and SleepTimeBean items print, each on its own indented line;
                // items of any other type are skipped without notice.
                for (Object item : (List<?>) value) {
                    if (item instanceof StepBean s) {
                        // %<tR reuses the Date given for %tF, so one argument prints both date and
                        // time; %% prints a literal percent sign and %n starts the indented line.
                        line.append(String.format("%n    step time=%tF %<tR week=%d steps=%d distance=%d heat=%d"
                                        + " runStep%%=%d runDistance%%=%d runHeat%%=%d", new Date(s.getTime()),
                                s.getWeekOfYear(), s.getStep(), s.getDistance(), s.getHeat(), s.getRunStepPer(),
                                s.getRunDistancePer(), s.getRunHeatPer()));
                    } else if (item instanceof SleepTimeBean s) {
                        line.append(String.format("%n    sleep type=%d start=%tF %<tR minutes=%d", s.getType(),
                                new Date(s.getStartTime()), s.getSleepTime()));
                    }
                }
            } else {
                line.append(value);
            }
        }
        System.out.println(line);
    }

    /**
     * Calendar months count from 0, so 11 is December; the time is in the default zone, as
     * Band.packTime also uses.
     */
    private static Date at(int day, int hour, int minute) {
        return new GregorianCalendar(2026, 11, day, hour, minute).getTime();
    }

    private static void job(String title) {
        System.out.println("== " + title);
    }

    @Test
    public void runEveryJob() throws Exception {
        // The four strings after the address are what getDeviceInfo types 0 to 3 report, in that
        // order (JobsTest.deviceInfoReadsEachOfTheFour).
        Band band = new Band("C0:FF:EE:00:10:01", "CB Health", "A10", "2.1.7", "HW-3");
        // After the time come steps, distance, heat and minutes, then four per-cent values; the
        // Band's upload header sends their sums, here 1520 + 3010 + 870 = 5400 steps.
        band.addStepRecord(at(23, 8, 0), 1520, 1130, 64, 18, 25, 40, 38, 35);
        band.addStepRecord(at(23, 12, 0), 3010, 2260, 121, 34, 45, 60, 58, 55);
        band.addStepRecord(at(23, 18, 0), 870, 640, 35, 9, 10, 15, 14, 12);
        // Each segment is a state with a start and an end; these three follow each other without
        // gaps and last 90, 145 and 225 minutes.
        band.addSleepSegment(1, at(23, 23, 10), at(24, 0, 40));
        band.addSleepSegment(2, at(24, 0, 40), at(24, 3, 5));
        band.addSleepSegment(3, at(24, 3, 5), at(24, 6, 50));
        // Signal 1 and these four samples are what the Band sends back after each start of heart
        // or breathe measuring.
        band.setEcg(1, (byte) 0x12, (byte) 0x34, (byte) 0x56, (byte) 0x78);

        job("1. getInstance");
        BleDeviceManager manager = start("A4:5E:60:C2:19:07", false);
        System.out.println("service running: " + (BluetoothLe4ExternalService.getService() != null));

        job("2. startScan, stopScan");
        // The scan must be running before advertise, which only reaches the LE scan callbacks
        // registered at that moment; the idle in between lets the service start it.
        manager.startScan();
        idle(100);
        band.advertise();
        idle(100);
        for (BluetoothDevice device : manager.getScanDeviceList()) {
            System.out.println("found " + device.getAddress());
        }
        manager.stopScan();
        idle(100);

        job("3. connectDevice");
        // A second of looper time lets the whole connection set-up finish, including the firmware
        // and model reads that JobsTest sees as broadcasts during connect.
        manager.connectDevice(band.getAddress());
        idle(1000);

        job("4. connect state and readiness");
        System.out.println("state " + manager.getDeviceConnectState() + ", ready " + manager.isDeviceReady());

        job("5. getDeviceInfo 0..3");
        // All four requests are made before a single idle lets them run.
        for (int type = 0; type < 4; type++) {
            manager.getDeviceInfo(type);
        }
        idle(100);

        job("6. setRemoteDeviceOwner");
        manager.setRemoteDeviceOwner();
        idle(100);
        // getLastReceived(0x23) is the owner packet: 0x23 followed by the six bytes of the phone
        // address given to start.
        System.out.println("band holds owner " + BleDeviceManager.byte2HexString(band.getLastReceived(0x23)));

        job("7. requestRunData");
        // In the band's 0x21 packet, 176 arrives as one byte and 68 as four big-endian bytes (B0
        // 00 00 00 44). The call also writes the 0x20 time packet and leads to the step-data
        // broadcast that print lists.
        manager.requestRunData(176, 68);
        idle(500);
        System.out.println("band holds time " + BleDeviceManager.byte2HexString(band.getLastReceived(0x20))
                + ", user " + BleDeviceManager.byte2HexString(band.getLastReceived(0x21)));

        job("8. real-time push");
        // Sent as a 0x10 notification with each value in two big-endian bytes, so values above
        // 65535 lose their high bits.
        band.pushRealTime(5400, 4050, 220);
        idle(100);

        job("9. requestSleepData");
        manager.requestSleepData();
        idle(500);

        job("10. clock setting and notices");
        manager.sendClockWarnSetting(true, 2, 0, 0, 0, 7, 30, 0x1f, 1);
        // The loop takes every int from the long-rest type to the WeChat type, so it relies on
        // those constants being consecutive.
        for (int type = NoticeType.NOTILE_TYPE_LONG_RESET; type <= NoticeType.NOTILE_TYPE_WECHAT; type++) {
            manager.sendNotice(type, true);
        }
        idle(500);
        // The six commands these notices were written with; of them only 0x36 draws a reply from
        // the Band.
        for (int cmd : new int[] {0x36, 0x3a, 0x3b, 0x39, 0x3d, 0x3e}) {
            System.out.println("band holds notice " + BleDeviceManager.byte2HexString(band.getLastReceived(cmd)));
        }

        job("11. heart and breathe");
        // Heart on, heart off, breathe on and breathe off reach the band as 0x40, 0x41, 0x44 and
        // 0x45. Each start brings back the signal and samples set above.
        manager.requestHeartData(true);
        manager.requestHeartData(false);
        manager.requestBreatheData(true);
        manager.requestBreatheData(false);
        idle(500);

        job("12. disConnectDevice");
        manager.disConnectDevice();
        idle(100);
        System.out.println("ready " + manager.isDeviceReady());

        job("13. auto reconnect");
        // With auto reconnect on and the Band out of range, connectDevice keeps the address, but
        // the link never comes up because the Band's connection hook returns without connecting.
        manager.setAutoReconnect(true);
        band.setInRange(false);
        manager.connectDevice(band.getAddress());
        idle(1000);
        band.setInRange(true);
        // 190.5 s of looper time lets the library's heartbeat start a new scan that is still
        // running when the Band advertises. JobsTest.autoReconnectFindsTheBandAgain expects states
        // 100 and 101 between the failed connection and the new one.
        idle(190_500);
        band.advertise();
        idle(1000);
        // Prints, as hex, every packet the Band has received since it was created.
        System.out.println("ready " + manager.isDeviceReady() + ", received " + Arrays.toString(
                band.getReceived().stream().map(BleDeviceManager::byte2HexString).toArray()));
    }
}
