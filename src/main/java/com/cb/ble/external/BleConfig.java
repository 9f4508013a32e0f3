/*
 * Holds the identifiers and codes for talking to the device over Bluetooth Low Energy: GATT
 * service and characteristic UUIDs, opcode values grouped by feature, and a few fixed settings.
 * Every member is a constant except SEVICENUM, the only writable shared value. The custom services
 * share one UUID suffix, and the first eight hex digits select the service or characteristic. Each
 * service pairs a TX characteristic for data the device uploads with an RX characteristic for data
 * sent down to it.
 */
package com.cb.ble.external;

public class BleConfig {


    /**
     * UUID 定义
     */
    public static final String DEVICE_INFO_UUID = "0000180A-0000-1000-8000-00805F9B34FB";
    /**
     * These four characteristics and their service use the Bluetooth base UUID suffix
     * 0000-1000-8000-00805F9B34FB, unlike the custom services below.
     */
    public static final String DEVICE_MANUFACTURER_NAME_UUID = "00002A29-0000-1000-8000-00805F9B34FB";
    public static final String DEVICE_MODEL_NUMBER_UUID = "00002A24-0000-1000-8000-00805F9B34FB";
    public static final String DEVICE_FIRMWARE_REVISION_UUID = "00002A26-0000-1000-8000-00805F9B34FB";
    public static final String DEVICE_HARDWARE_REVISION_UUID = "00002A27-0000-1000-8000-00805F9B34FB";

    /************* 0A10CB00 *************/
    public static final String RT_DATA_SERVICE_UUID = "0a10cb00-0000-0000-00cb-075582842602";  // 用于实时数据的服务
    /**
     * Within each custom service the first eight digits count up from the service's own value, so
     * service 0a10cb00 has characteristics 0a10cb01 and 0a10cb02.
     */
    public static final String RT_DATA_TX_CHAR_UUID = "0a10cb01-0000-0000-00cb-075582842602"; // 上传实时数据
    public static final String RT_DATA_RX_CHAR_UUID = "0a10cb02-0000-0000-00cb-075582842602"; // 接收实时数据

    /************* 0A10CB10 *************/
    public static final String SETTING_SERVICE_UUID = "0a10cb10-0000-0000-00cb-075582842602";  // 用于设置的服务
    public static final String SETTING_TX_CHAR_UUID = "0a10cb11-0000-0000-00cb-075582842602"; // 上传设置数据
    public static final String SETTING_RX_CHAR_UUID = "0a10cb12-0000-0000-00cb-075582842602"; // 下发设置数据
    public static final String SETTING_NOTICE_TX_CHAR_UUID = "0a10cb13-0000-0000-00cb-075582842602"; // 上传设置提醒数据
    public static final String SETTING_NOTICE_RX_CHAR_UUID = "0a10cb14-0000-0000-00cb-075582842602"; // 下发设置提醒数据
    /**
     * The battery characteristic shares the custom suffix, but its leading digits do not follow
     * the cbXX numbering of the setting service it is listed under.
     */
    public static final String DEFAULT_CHANEL_BATTARY_NOTIFY_CHAR_UUID = "0a102a19-0000-0000-00cb-075582842602"; // 电池电量主动上传

    /************* 0A10CB20 *************/
    public static final String DATA_SERVICE_UUID = "0a10cb20-0000-0000-00cb-075582842602";  // 用于运动数据的服务
    public static final String DATA_STEP_TX_UUID = "0a10cb21-0000-0000-00cb-075582842602"; // 上传步数据
    public static final String DATA_STEP_RX_UUID = "0a10cb22-0000-0000-00cb-075582842602"; // 下发步数据
    public static final String DATA_SLEEP_TX_UUID = "0a10cb23-0000-0000-00cb-075582842602";   // 上传睡眠数据
    public static final String DATA_SLEEP_RX_UUID = "0a10cb24-0000-0000-00cb-075582842602";   // 下发睡眠数据

    /************* 0A10CB30 *************/
    public static final String HEART_SERVICE_UUID = "0a10cb30-0000-0000-00cb-075582842602";  // 用于心跳数据的服务
    public static final String HEART_TX_UUID = "0a10cb31-0000-0000-00cb-075582842602"; // 上传心跳数据
    public static final String HEART_RX_UUID = "0a10cb32-0000-0000-00cb-075582842602"; // 下发心跳数据

    /**
     * 广播信息自动重连标记
     */
    public static final String DEVICE_AUTO_RECONNECT = "auto_reconnect";


    /**
     * Not final, unlike every other member, so its value starts at 0 and any code in the process
     * can change it.
     */
    public static int SEVICENUM = 0;

    public static final int BT_RT_STEP_INFO = 0x10;    //实时步数据，
    //-------------------------------------------------------------------------------------------
    /************************************************ 设置命令定义*******************************************************************/
    public static final int BT_CMD_SET_TIME = 0x20;  /*时间同步命令，主要是同步日期，时间到手环*/
    public static final int BT_CMD_SET_USER_INFO = 0x21; /*同步用户的信息，如体重，身高，年龄等*/

    public static final int BT_CMD_SET_OWNER_INFO = 0x23;
    public static final int BT_CMD_RESET = 0x24; /*复位*/

    public static final int BT_CMD_VIBRATE = 0x25; /*震动马达*/

    /************************************************ 运动数据命令定义[设备到手机]**********************************************/
    public static final int BT_CMD_REQ_STEP_DATA = 0x50;      //数据同步请求
    /**
     * Per the comments, step sync runs 0x50 request, 0x51 total count, 0x52 per-record details,
     * then 0x53 finish. Sleep sync uses the next four codes, 0x54 to 0x57, in the same order.
     */
    public static final int BT_ACK_TOTAL_STEP_DATA = 0x51;    //数据总条数
    public static final int BT_ACK_STEP_RECODER_DETAIL = 0x52;//包含日期，步数，距离，开始时间
    public static final int BT_CMD_STEP_DATA_FINISH = 0x53;   //传送完成请求
    public static final int BT_ACK_FLAG = 0x7f;
    public static final int BT_ACK_SUCCESS = 0x00;
    public static final int BT_ACK_FAIL = 0x01;

    //心率定义 [设备--手机]
    public static final int BT_SYNC_DATA_HEART = 0x40;
    public static final int BT_SYNC_DATA_HEART_END = 0x41;
    public static final int BT_ACK_HEART_DATA_STATE = 0x42;

    public static final int BT_ACK_HEART_DATA = 0x43;

    public static final int BT_HEART_BREATHE_START = 0x44;
    public static final int BT_HEART_BREATHE_END = 0x45;

    //睡眠数据的综合定义[设备到手机]
    public static final int BT_CMD_REQ_SLEEP_DATA = 0x54;          //睡眠数据同步请求，
    public static final int BT_ACK_SLEEP_SUMMAY_DATA = 0x55;       /*数据头结构总条数，深睡时间，浅睡时间，清醒时间*/
    public static final int BT_ACK_SLEEP_RECODER_DETAIL = 0x56;    //包含结束时间，睡眠状态，开始时间
    public static final int BT_CMD_SLEEP_DATA_FINISH = 0x57;       //传送完成请求



    /*********************************************** 报警推送命令定义[手机到设备]*********************************************************************/
    public static final int BT_CMD_SMS_NOTICE = 0x39;  /*短信提醒*/

    public static final int BT_CMD_NOTIFI_QQ = 0x3D;  /*QQ提醒*/
    public static final int BT_CMD_NOTIFI_WX = 0x3E;  /*Wx提醒*/

    public static final int BT_CMD_CALL_NOTICE = 0x3a; /*电话提醒*/
    public static final int BT_CMD_CALL_ANSWER = 0x3b; /*电话挂断/接起，用来提醒设备*/

    public static final int LONG_REST_START = 0x36; /*预留 疲劳度开关*/
    public static final int LONG_REST_WARN = 0x37; /*预留 疲劳度唤醒*/
    public static final int LONG_REST_CANCEL = 0x38; /*预留 关闭疲劳度*/

    public static final int CLOCK_WARN_SETTING = 0x30; /*闹钟/睡眠提醒/计划*/
    /**
     * These values overlap with other small constants. For example, 0x01 is also
     * CLOCK_WARN_TYPE_EVERYDAY and BT_ACK_FAIL, so a byte can only be read by its position in a
     * command.
     */
    public static final int CLOCK_WARN_SETTING_OPEN = 0x01; /*打开闹钟*/
    public static final int CLOCK_WARN_SETTING_CLOSE = 0x00; /*关闭闹钟*/

    public static final int CLOCK_WARN_TYPE_ONCE = 0x00; /*闹钟只唤醒一次*/
    public static final int CLOCK_WARN_TYPE_EVERYDAY = 0x01; /*闹钟每天唤醒*/
    public static final int CLOCK_WARN_TYPE_CUSTOM = 0x02; /*闹钟自定义唤醒*/


    /********************************************定义睡眠提醒的时间************************************************************************************/
    public static final int BEGIN_SLEEP_HOUR = 20; /*20点开始睡眠提醒*/

    public static final int GET_UP_TIME_HOUR = 10; /*10点起床*/
}
