/*
 * Stand-in for the fitness band, which is a device and cannot be had here. It holds the band's
 * GATT services, its step records and sleep segments, keeps what the phone writes to it and
 * answers each write by notification the way the library expects, all on Robolectric's Bluetooth
 * shadows (see ShadowBandGatt). Not part of the library.
 */
package com.cb.ble.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Band {
    /** The band the GATT shadow answers for; the last one created. */
    static Band sBand;

    private static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY
            | BluetoothGattCharacteristic.PROPERTY_INDICATE;
    private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE
            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;

    private record StepRecord(Date time, int steps, int distance, int heat, int minutes,
                              int timePer, int stepPer, int distancePer, int heatPer) {
    }

    private record SleepSegment(int state, Date start, Date end) {
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice mDevice;
    private final List<BluetoothGattService> mServices = new ArrayList<>();
    private final List<StepRecord> mStepRecords = new ArrayList<>();
    private final List<SleepSegment> mSleepSegments = new ArrayList<>();
    private final List<byte[]> mReceived = new ArrayList<>();
    private BluetoothGatt mGatt;
    private boolean mInRange = true;
    private boolean mMute;
    private boolean mDiscoveryFailing;
    private boolean mDescriptorWriteFailing;
    private int mEcgSignal;
    private byte[] mEcgSamples = new byte[0];

    public Band(String address, String manufacturer, String model, String firmware, String hardware) {
        sBand = this;
        BluetoothGattService info = service("0000180a-0000-1000-8000-00805f9b34fb");
        info(info, "2a29", manufacturer);
        info(info, "2a24", model);
        info(info, "2a26", firmware);
        info(info, "2a27", hardware);
        channels(service(vendor("cb00")), "cb01");
        channels(service(vendor("cb10")), "cb11", "cb12", "cb13", "cb14");
        channels(service(vendor("cb20")), "cb21", "cb22", "cb23", "cb24");
        channels(service(vendor("cb30")), "cb31", "cb32");
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(mDevice).setGattConnectionInterceptor(this::onConnect);
    }

    private static String vendor(String id) {
        return "0a10" + id + "-0000-0000-00cb-075582842602";
    }

    private BluetoothGattService service(String uuid) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mServices.add(service);
        return service;
    }

    private static void info(BluetoothGattService service, String id, String value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(
                UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value);
        service.addCharacteristic(c);
    }

    /** Odd ids (cb01, cb11, ...) are the notifying channels with a descriptor; even ids take writes. */
    private static void channels(BluetoothGattService service, String... ids) {
        for (String id : ids) {
            boolean notifying = (Integer.parseInt(id.substring(3)) & 1) == 1;
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(vendor(id)),
                    notifying ? NOTIFY : WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            if (notifying) {
                c.addDescriptor(new BluetoothGattDescriptor(
                        UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                        BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            service.addCharacteristic(c);
        }
    }

    private void onConnect(BluetoothGatt gatt) {
        if (!mInRange) {
            return;
        }
        mGatt = gatt;
        for (BluetoothGattService service : mServices) {
            shadowOf(gatt).addDiscoverableService(service);
        }
        mHandler.post(gatt::connect);
    }

    public String getAddress() {
        return mDevice.getAddress();
    }

    /** The band ends the link it has with the phone, as when it goes out of range. */
    public void dropLink() {
        mGatt.disconnect();
    }

    public void setInRange(boolean inRange) {
        mInRange = inRange;
    }

    /** A muted band still completes each write but sends no reply. */
    public void setMute(boolean mute) {
        mMute = mute;
    }

    public void setDiscoveryFailing(boolean failing) {
        mDiscoveryFailing = failing;
    }

    boolean isDiscoveryFailing() {
        return mDiscoveryFailing;
    }

    public void setDescriptorWriteFailing(boolean failing) {
        mDescriptorWriteFailing = failing;
    }

    boolean isDescriptorWriteFailing() {
        return mDescriptorWriteFailing;
    }

    /** Removes one of the band's characteristics, e.g. "cb13", before the phone connects. */
    public void removeChannel(String id) {
        for (BluetoothGattService service : mServices) {
            service.getCharacteristics().removeIf(c -> c.getUuid().toString().equals(vendor(id)));
        }
    }

    public void addStepRecord(Date time, int steps, int distance, int heat, int minutes,
                              int timePer, int stepPer, int distancePer, int heatPer) {
        mStepRecords.add(new StepRecord(time, steps, distance, heat, minutes, timePer, stepPer, distancePer, heatPer));
    }

    public void addSleepSegment(int state, Date start, Date end) {
        mSleepSegments.add(new SleepSegment(state, start, end));
    }

    public void setEcg(int signal, byte... samples) {
        mEcgSignal = signal;
        mEcgSamples = samples;
    }

    /** Every packet the phone wrote, in order. */
    public List<byte[]> getReceived() {
        return mReceived;
    }

    /** The last packet written that starts with command, or null. */
    public byte[] getLastReceived(int command) {
        byte[] last = null;
        for (byte[] packet : mReceived) {
            if ((packet[0] & 0xff) == command) {
                last = packet;
            }
        }
        return last;
    }

    /** Sends one advertisement to every LE scan the phone's adapter has running. */
    public void advertise() {
        if (!mInRange) {
            return;
        }
        // Every advertisement here is this fixed flags-only record with a signal strength of -60,
        // however near or far the band is, unlike a real radio, whose received strength varies
        // with distance.
        byte[] record = {2, 0x01, 0x06};
        for (BluetoothAdapter.LeScanCallback callback
                : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            mHandler.post(() -> callback.onLeScan(mDevice, -60, record));
        }
    }

    public void pushRealTime(int steps, int distance, int calories) {
        notify("cb01", 0x10, steps >> 8, steps, distance >> 8, distance, calories >> 8, calories);
    }

    void onWrite(byte[] data) {
        mReceived.add(data);
        int cmd = data[0] & 0xff;
        if (mMute) {
            return;
        }
        switch (cmd) {
        case 0x20:
        case 0x21:
        case 0x23:
            notify("cb11", cmd);
            break;
        case 0x30:
        case 0x36:
            notify("cb13", cmd, 0);
            break;
        case 0x40:
        case 0x44:
            notify("cb31", 0x42, mEcgSignal);
            byte[] ecg = new byte[mEcgSamples.length + 1];
            ecg[0] = 0x43;
            System.arraycopy(mEcgSamples, 0, ecg, 1, mEcgSamples.length);
            notify("cb31", ecg);
            break;
        case 0x41:
        case 0x45:
            notify("cb31", cmd);
            break;
        case 0x50:
            sendStepRecords();
            break;
        case 0x54:
            sendSleepSegments();
            break;
        default:
            break;
        }
    }

    private void sendStepRecords() {
        int steps = 0, distance = 0, heat = 0, minutes = 0, count = mStepRecords.size();
        for (StepRecord r : mStepRecords) {
            steps += r.steps();
            distance += r.distance();
            heat += r.heat();
            minutes += r.minutes();
        }
        notify("cb21", 0x51, count >> 8, count, steps >> 16, steps >> 8, steps, distance >> 16, distance >> 8,
                distance, heat >> 16, heat >> 8, heat, minutes >> 8, minutes);
        for (StepRecord r : mStepRecords) {
            int t = packTime(r.time());
            notify("cb21", 0x52, t >> 24, t >> 16, t >> 8, t, r.steps() >> 8, r.steps(), r.distance() >> 8,
                    r.distance(), r.heat() >> 8, r.heat(), r.minutes() >> 8, r.minutes(), r.timePer(),
                    r.stepPer(), r.distancePer(), r.heatPer());
        }
        notify("cb21", 0x53);
    }

    private void sendSleepSegments() {
        int count = mSleepSegments.size();
        int start = count == 0 ? 0 : packTime(mSleepSegments.get(0).start());
        int end = count == 0 ? 0 : packTime(mSleepSegments.get(count - 1).end());
        notify("cb23", 0x55, count, start >> 24, start >> 16, start >> 8, start, end >> 24, end >> 16, end >> 8, end);
        for (SleepSegment s : mSleepSegments) {
            int a = packTime(s.start());
            int b = packTime(s.end());
            notify("cb23", 0x56, s.state(), a >> 24, a >> 16, a >> 8, a, b >> 24, b >> 16, b >> 8, b);
        }
        notify("cb23", 0x57);
    }

    /** Year since 2015, month, day, hour and minute packed from bit 27 down to bit 7. */
    private static int packTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return (c.get(Calendar.YEAR) - 2015) << 27 | (c.get(Calendar.MONTH) + 1) << 23
                | c.get(Calendar.DAY_OF_MONTH) << 18 | c.get(Calendar.HOUR_OF_DAY) << 13 | c.get(Calendar.MINUTE) << 7;
    }

    private void notify(String id, int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            data[i] = (byte) values[i];
        }
        notify(id, data);
    }

    private void notify(String id, byte[] data) {
        BluetoothGatt gatt = mGatt;
        mHandler.post(() -> {
            ShadowBandGatt link = gatt == null ? null : Shadow.extract(gatt);
            if (link == null || !link.isConnected()) {
                return;
            }
            BluetoothGattCharacteristic c = gatt.getService(UUID.fromString(vendor("cb" + id.charAt(2) + "0")))
                    .getCharacteristic(UUID.fromString(vendor(id)));
            c.setValue(data);
            link.getGattCallback().onCharacteristicChanged(gatt, c);
        });
    }
}
