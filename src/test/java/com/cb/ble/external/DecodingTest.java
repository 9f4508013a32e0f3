/*
 * Feeds packets straight to BleDeviceManager.onReceiverData, without the Band. It checks that a
 * 0x7f-prefixed packet is read from its second byte, and that packets too short for their decoder
 * produce nothing, while an end marker still closes an upload with an empty list.
 */
package com.cb.ble.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cb.ble.example.BandExample;

import org.junit.Test;

import java.util.List;

/** BleDeviceManager.onReceiverData: the 0x7f prefix and packets too short for their decoder. */
public class DecodingTest extends BandTestBase {

    /**
     * Values are cut to bytes, so 0xe2 becomes -30; the short idle lets any resulting broadcast
     * arrive.
     */
    private void receive(int... bytes) {
        byte[] packet = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            packet[i] = (byte) bytes[i];
        }
        manager.onReceiverData(packet);
        idle(10);
    }

    @Test
    public void prefixedPacketCarriesTheCommandInItsSecondByte() {
        receive(0x7f, 0x30, 1);
        Intent warm = last(BleActions.ACTION_WARM_SETTING);
        assertEquals(NoticeType.NOTILE_TYPE_CLOCK, warm.getIntExtra(BleActions.SET_TYPE, -1));
        assertEquals(1, warm.getIntExtra(BleActions.SET_RESULT, -1));
    }

    @Test
    public void shortPacketsAreIgnored() {
        // Each packet here is shorter than its command needs; for example, the real-time 0x10
        // packet the Band sends has seven bytes, while this one has six.
        receive(0x10, 0, 1, 0, 2, 0);
        receive(0x30);
        receive(0x7f, 0x30);
        receive(0x42);
        receive(0x7f);
        assertTrue(BandExample.BROADCASTS.isEmpty());

        // The 0x51 header is complete, but the 0x52 record has 16 bytes where the Band sends 17,
        // so it is dropped and 0x53 broadcasts an empty list; the sleep packets repeat this with 9
        // bytes where 10 are sent.
        receive(0x51, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 1);
        receive(0x52, 0x59, 0xe2, 0x60, 0x00, 0, 1, 0, 1, 0, 1, 0, 0, 1, 1, 1);
        receive(0x53);
        List<?> steps = (List<?>) last(BleActions.ACTION_STEP_DATA).getSerializableExtra(BleActions.STEP_DATA);
        assertTrue(steps.isEmpty());

        receive(0x55, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        receive(0x56, 1, 0x59, 0xe2, 0x60, 0x00, 0x59, 0xe2, 0x70);
        receive(0x57);
        List<?> sleep = (List<?>) last(BleActions.ACTION_SLEEP_DATA).getSerializableExtra(BleActions.SLEEP_DATA);
        assertTrue(sleep.isEmpty());
    }
}
