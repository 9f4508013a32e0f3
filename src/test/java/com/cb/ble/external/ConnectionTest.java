/*
 * Covers connections that fail, end or are refused. A failed service discovery, a failed
 * descriptor write and a missing channel each broadcast their error code and end in state 103. A
 * second connect, a direct connect during a scan and calls after a disconnect are checked against
 * the service. A scan is refused while connected and otherwise times out by itself.
 */
package com.cb.ble.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;

import java.util.Arrays;

/** Connection set-up errors, and the scan's refusal and timeout. */
public class ConnectionTest extends BandTestBase {

    /**
     * Connects afresh on every call, so one test can run several set-ups against the same Band,
     * changing its failure flags in between.
     */
    private void assertErrorAndDisconnect(int code) {
        connect();
        assertEquals(code, last(BleActions.ACTION_CONNECT_DEVICE_ERROR).getIntExtra(BleActions.ERROR_CODE, -1));
        assertEquals(Integer.valueOf(103), states().get(states().size() - 1));
        assertFalse(manager.isDeviceReady());
    }

    @Test
    public void setUpFailuresReportTheirCodeAndDisconnect() {
        // Each flag is cleared before the next case, so only one failure is active per connect;
        // the removed cb13 channel stays gone for the last case.
        band.setDiscoveryFailing(true);
        assertErrorAndDisconnect(ErrorCode.ERROR_CODE_DESCOVER_SERVICE_ERR);
        band.setDiscoveryFailing(false);
        band.setDescriptorWriteFailing(true);
        assertErrorAndDisconnect(ErrorCode.ERROR_CODE_OPEN_CHANNEL_ERR);
        band.setDescriptorWriteFailing(false);
        band.removeChannel("cb13");
        assertErrorAndDisconnect(ErrorCode.ERROR_CODE_CHANNEL_NUMBER_ERR);
    }

    @Test
    public void reconnectWhileConnectedKeepsTheNewLink() {
        connect();
        // A second connect to the same band while ready must end ready again, with the service
        // still reporting that band as connected.
        manager.connectDevice(BAND);
        idle(1000);
        assertTrue(manager.isDeviceReady());
        assertEquals(BAND, BluetoothLe4ExternalService.getService().getConnectedDevice().getAddress());
    }

    @Test
    public void callsAfterTheLinkDropsFindNoLink() {
        connect();
        manager.disConnectDevice();
        idle(100);
        BluetoothLe4ExternalService service = BluetoothLe4ExternalService.getService();
        assertNull(service.getConnectedDevice());
        // With no link, writeUserInfo reports failure by returning false instead of throwing.
        assertFalse(service.writeUserInfo(new byte[] {0x21, 0}));
    }

    @Test
    public void directConnectDuringAScanStopsTheScan() {
        manager.startScan();
        idle(100);
        manager.connectDevice(BAND);
        idle(1000);
        assertTrue(manager.isDeviceReady());
        // An empty list of LE scan callbacks on the shadow adapter shows that the scan has been
        // stopped.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void scanIsRefusedWhileConnected() {
        connect();
        manager.startScan();
        idle(100);
        assertFalse(states().contains(100));
        assertTrue(manager.isDeviceReady());
    }

    @Test
    public void scanTimesOutAfter30s() {
        manager.startScan();
        idle(29_000);
        // The scan-stop state 101 is absent at 29 s and present by 31 s, which brackets the
        // timeout.
        assertEquals(Arrays.asList(100), states());
        idle(2000);
        assertEquals(Arrays.asList(100, 101), states());
    }
}
