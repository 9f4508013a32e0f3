/*
 * Checks the service's write queue by muting the Band or writing when nothing can be sent. A
 * packet that awaits a reply holds back the next one until a check about 1 s later. Packets
 * written without a link, or with an unknown first byte, do not stall the queue. The step and
 * sleep uploads end after 20 s and 10 s without their end packets.
 */
package com.cb.ble.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The service's write queue: replies awaited, the 1 s check, unknown packets, the upload timers. */
public class WriteQueueTest extends BandTestBase {

    @Test
    public void awaitedReplyHoldsTheNextPacketUntilTheCheck() {
        connect();
        band.setMute(true);
        manager.sendClockWarnSetting(true, 2, 0, 0, 0, 7, 30, 0x1f, 1);
        manager.sendNotice(NoticeType.NOTILE_TYPE_COMING_CALL, true);
        idle(500);
        assertNotNull(hex(0x30));
        // At 0.5 s the muted Band has not answered the clock packet, so the notice is still held;
        // by 1.1 s the check has released it.
        assertNull(hex(0x3a));
        idle(600);
        assertEquals("3A", hex(0x3a));
    }

    @Test
    public void packetThatCannotBeSentDoesNotBlockTheQueue() {
        // This notice is written before any link exists and cannot be sent, yet the heart request
        // made after connecting must still go out.
        manager.sendNotice(NoticeType.NOTILE_TYPE_COMING_CALL, true);
        idle(100);
        connect();
        manager.requestHeartData(true);
        idle(200);
        assertEquals("40", hex(0x40));
    }

    @Test
    public void unknownFirstByteIsDropped() {
        connect();
        manager.writeDataToBle(new byte[] {0x77});
        manager.sendNotice(NoticeType.NOTILE_TYPE_COMING_CALL, true);
        idle(200);
        assertNull(hex(0x77));
        assertEquals("3A", hex(0x3a));
    }

    @Test
    public void stepUploadEndsAfter20sWithoutItsEnd() {
        connect();
        band.setMute(true);
        manager.requestRunData(170, 60);
        idle(2100);
        assertNotNull(hex(0x50));
        // The 0x50 request is out by 2.1 s; no step broadcast comes by 21.6 s, and exactly one
        // comes by 22.6 s.
        idle(19_500);
        assertNull(last(BleActions.ACTION_STEP_DATA));
        idle(1000);
        assertEquals(1, received(BleActions.ACTION_STEP_DATA).size());
    }

    @Test
    public void sleepUploadEndsAfter10sWithoutItsEnd() {
        connect();
        band.setMute(true);
        manager.requestSleepData();
        idle(9500);
        assertNull(last(BleActions.ACTION_SLEEP_DATA));
        idle(1000);
        assertEquals(1, received(BleActions.ACTION_SLEEP_DATA).size());
    }
}
