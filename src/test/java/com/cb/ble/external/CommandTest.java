/*
 * Checks the exact bytes BleDeviceManager writes for the clock setting, the long-rest notice and
 * the user-info packet, as the Band logs them.
 */
package com.cb.ble.external;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Packets that BleDeviceManager builds, as the band receives them. */
public class CommandTest extends BandTestBase {

    @Test
    public void clockSettingBytesForEachType() {
        connect();
        manager.sendClockWarnSetting(true, 0, 11, 12, 24, 7, 30, 5, 1);
        idle(100);
        // 30 is followed by 01 for on or 00 for off, one more byte, and three date bytes: 0B 0C 18
        // from 11, 12, 24 here, FF FF FF for types 1 and 2. Then come hour and minute, the mask
        // and the index. The mask becomes FF for types 0 and 1, but type 2 keeps 41.
        assertEquals("3001010B0C18071EFF01", hex(0x30));
        manager.sendClockWarnSetting(true, 1, 11, 12, 24, 8, 15, 5, 2);
        idle(100);
        assertEquals("300101FFFFFF080FFF02", hex(0x30));
        manager.sendClockWarnSetting(false, 2, 11, 12, 24, 21, 45, 0x41, 3);
        idle(100);
        assertEquals("300007FFFFFF152D4103", hex(0x30));
    }

    @Test
    public void longRestOff() {
        connect();
        manager.sendNotice(NoticeType.NOTILE_TYPE_LONG_RESET, false);
        idle(100);
        assertEquals("360000", hex(0x36));
    }

    @Test
    public void userInfoCarriesTheWholeWeight() {
        connect();
        manager.requestRunData(170, 0x01020304);
        idle(2000);
        assertEquals("21AA01020304", hex(0x21));
    }
}
