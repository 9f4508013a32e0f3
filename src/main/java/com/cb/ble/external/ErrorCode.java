/*
 * Connection error codes, where 0 means no error and 1 to 4 mean device not found, service
 * discovery failure, a wrong channel number and a failure to open the channel.
 */
package com.cb.ble.external;

/**
 * BLE connect state error code.
 * @ClassName: ErrorCode
 *
 */
public class ErrorCode {

public static final int ERROR_CODE_NONE = 0;

public static final int ERROR_CODE_DEVCIE_NOT_FOUND = 1;

public static final int ERROR_CODE_DESCOVER_SERVICE_ERR = 2;

public static final int ERROR_CODE_CHANNEL_NUMBER_ERR = 3;

public static final int ERROR_CODE_OPEN_CHANNEL_ERR = 4;

}
