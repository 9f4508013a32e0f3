/*
 * Callback for connection failures and state changes, each reported as an int.
 */
package com.cb.ble.external;

public interface BleConnectLisener {

    void onConnectError(int errorCode);
    void onConnectStateChange(int connectState);
}
