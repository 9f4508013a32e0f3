/*
 * Gives each test a fresh library and a fresh Band. stopLibrary clears the manager and service
 * singletons by reflection, and the new Band becomes the device the GATT shadow answers for.
 * BandExample.start then quietly sets up the adapter, the broadcast log and the manager. The
 * helpers read that log and the Band's received packets.
 */
package com.cb.ble.external;

import android.content.Intent;

import com.cb.ble.band.Band;
import com.cb.ble.band.ShadowBandGatt;
import com.cb.ble.example.BandExample;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Starts the library as the app does, with the example's host part, against a fresh band. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBandGatt.class)
public abstract class BandTestBase {
    static final String BAND = "C0:FF:EE:00:10:01";
    static final String PHONE = "A4:5E:60:C2:19:07";
    protected Band band;
    protected BleDeviceManager manager;

    @Before
    public void startLibrary() throws Exception {
        // Without clearing first, getInstance would return the previous test's manager, with its
        // service and state from that run.
        stopLibrary();
        band = new Band(BAND, "CB Health", "A10", "2.1.7", "HW-3");
        manager = BandExample.start(PHONE, true);
    }

    /** Forgets the manager and the service, as in a freshly started app. */
    protected static void stopLibrary() throws Exception {
        // Both singletons are private static fields set to null by reflection, so renaming either
        // one makes every test fail in setup with NoSuchFieldException.
        for (Field f : new Field[] {BleDeviceManager.class.getDeclaredField("instance"),
                BluetoothLe4ExternalService.class.getDeclaredField("mService")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    protected void idle(long millis) {
        BandExample.idle(millis);
    }

    protected void connect() {
        manager.connectDevice(BAND);
        idle(1000);
    }

    protected List<Intent> received(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : BandExample.BROADCASTS) {
            if (intent.getAction().equals(action)) {
                found.add(intent);
            }
        }
        return found;
    }

    protected List<Integer> states() {
        List<Integer> states = new ArrayList<>();
        for (Intent intent : received(BleActions.ACTION_CONNECT_STATE_CHANGE)) {
            // A state broadcast without the extra counts as -1.
            states.add(intent.getIntExtra(BleActions.CONNECT_STATE, -1));
        }
        return states;
    }

    protected Intent last(String action) {
        List<Intent> found = received(action);
        // Null when the action was never broadcast.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    protected String hex(int command) {
        byte[] packet = band.getLastReceived(command);
        // Null when the band never received a packet starting with this command.
        return packet == null ? null : BleDeviceManager.byte2HexString(packet);
    }
}
