/*
 * Checks the heartbeat's rescan, counting connect state 100 as a scan start. A dropped link is
 * found again after about 190 s. No scan starts without a stored band address, or with auto
 * reconnect left at its default of off.
 */
package com.cb.ble.external;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The heartbeat re-scans only with auto reconnect on and a band address stored. */
public class AutoReconnectTest extends BandTestBase {

    @Test
    public void reconnectsAfterTheLinkDrops() {
        manager.setAutoReconnect(true);
        connect();
        band.dropLink();
        idle(190_500);
        band.advertise();
        idle(1000);
        assertTrue(manager.isDeviceReady());
    }

    @Test
    public void noRescanWithoutAnAddress() {
        manager.setAutoReconnect(true);
        idle(200_000);
        assertFalse(states().contains(100));
    }

    @Test
    public void noRescanWithAutoOff() {
        band.setInRange(false);
        manager.connectDevice(BAND);
        idle(200_000);
        band.advertise();
        idle(1000);
        assertFalse(states().contains(100));
    }
}
