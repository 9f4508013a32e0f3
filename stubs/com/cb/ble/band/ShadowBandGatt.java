/*
 * Stand-in for the fitness band's side of a GATT link: a Robolectric shadow of BluetoothGatt
 * (on top of ShadowBluetoothGatt) that answers each call later on the main looper, as a real link
 * does, and hands every characteristic write to the Band. Not part of the library.
 */
package com.cb.ble.band;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowBandGatt extends ShadowBluetoothGatt {
    @RealObject
    private BluetoothGatt mGatt;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Implementation
    @Override
    protected boolean discoverServices() {
        if (Band.sBand.isDiscoveryFailing()) {
            mHandler.post(() -> getGattCallback().onServicesDiscovered(mGatt, BluetoothGatt.GATT_FAILURE));
        } else {
            mHandler.post(() -> super.discoverServices());
        }
        return true;
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        mHandler.post(() -> super.readCharacteristic(characteristic));
        return true;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (Band.sBand.isDescriptorWriteFailing()) {
            return false;
        }
        mHandler.post(() -> super.writeDescriptor(descriptor));
        return true;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue().clone();
        mHandler.post(() -> {
            characteristic.setValue(value);
            if (super.writeCharacteristic(characteristic)) {
                Band.sBand.onWrite(value);
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected void disconnect() {
        // Taking the link down takes the two sides a moment.
        mHandler.postDelayed(() -> super.disconnect(), 20);
    }
}
