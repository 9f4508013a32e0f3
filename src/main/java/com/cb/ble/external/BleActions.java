/*
 * Defines string constants for broadcasts: short key names for values attached to a broadcast,
 * then full action names that each begin with com.cb.ble. The class holds no state and has no
 * methods, so nothing here depends on call order.
 */
package com.cb.ble.external;

public class BleActions {


    //---------------------------------------
    //ACTION EXTRA
    //---------------------------------------
    public static final String ERROR_CODE = "errorCode";
    public static final String CONNECT_STATE = "connectState";
    public static final String DEVICE_INFO_TYPE = "infoType";
    public static final String DEVICE_INFO = "deviceInfo";
    public static final String STEP_DATA = "stepData";       //步数总计数据
    /**
     * RT_STEP, RT_DISTANCE and RT_CALORIC are the keys for the three values (steps, distance,
     * calories) that ACTION_RT_STEP_DATA is documented to report.
     */
    public static final String RT_STEP = "rtStep";
    public static final String RT_DISTANCE = "rtDistance";
    public static final String RT_CALORIC = "rtCaloric";
    public static final String SLEEP_DATA = "sleepData";
    /**
     * SET_TYPE and SET_RESULT pair a setting's kind with its outcome, matching
     * ACTION_WARM_SETTING, the action documented as the setting-result broadcast.
     */
    public static final String SET_TYPE = "setType";
    public static final String SET_RESULT = "setResult";
    /**
     * ECG_SIGNAL and ECG_DATA follow the split between raw electrocardiogram signal and computed
     * result that is described for the two ECG actions.
     */
    public static final String ECG_SIGNAL = "ecgSignal";
    public static final String ECG_DATA = "ecgData";


    //---------------------------------------
    //ACTIONS
    //---------------------------------------

    /**
     * 连接错误
     */
    public static final String ACTION_CONNECT_DEVICE_ERROR = "com.cb.ble.ACTION_CONNECT_DEVICE_ERROR";
    /**
     * 连接状态改变
     */
    public static final String ACTION_CONNECT_STATE_CHANGE = "com.cb.ble.ACTION_CONNECT_STATE_CHANGE";
    /**
     * 读取到GATT设备的信息广播
     */
    public static final String ACTION_READ_DEVICE_INFO = "com.cb.ble.ACTION_READ_DEVICE_INFO";
    /**
     * 步数数据广播
     */
    public static final String ACTION_STEP_DATA = "com.cb.ble.ACTION_STEP_DATA";
    /**
     * 返回实时计步的信息
     * 包括步数、距离、 热量
     */
    public static final String ACTION_RT_STEP_DATA = "com.cb.ble.ACTION_RT_STEP_DATA";
    /**
     * 睡眠数据广播
     */
    public static final String ACTION_SLEEP_DATA = "com.cb.ble.ACTION_SLEEP_DATA";
    /**
     * 设置结果广播
     */
    public static final String ACTION_WARM_SETTING = "com.cb.ble.ACTION_WARM_SETTING";

    /**
     * 心电原始数据
     */
    public static final String ACTION_ECG_SIGNAL = "com.cb.ble.ACTION_ECG_SIGNAL";

    /**
     * 心电结果数据
     */
    public static final String ACTION_ECG_DATA = "com.cb.ble.ACTION_ECG_DATA";
}
