package com.evrovan.teemo.translatepen.manager

/**
 * Codes run 0x02 to 0x1C with no gaps; 0x01 has no entry.
 */
enum class ActionApp(val value: Int) {
    APP_RECORD_STOP_IND(0x02),// 停止录音
    APP_RECORD_PAUSE_IND(0x03),// 暂停录音
    APP_RECORD_RESUME_IND(0x04),// 恢复录音
    APP_RECORD_GET_STATUS(0x05),// 录音查询
    APP_RECORD_GET_SESSIONS(0x06),// 查询会话
    APP_RECORD_GET_FILES(0x07),// 查询会话文件
    APP_RECORD_DOWNLOAD_FILE(0x08),// 下载文件
    APP_RECORD_DOWNLOAD_STOP(0x09),// 停止下载包
    APP_RECORD_REALTIME_START(0x0A),// 启动实时传输
    APP_RECORD_REALTIME_STOP(0x0B),// 停止实时传输
    APP_RECORD_FINISH_FILE(0x0C),// 传输结束信令
    APP_RECORD_FINISH_SESSION(0x0D),// 会话结束信令
    APP_SEND_APP_CAPACITIES_CNF(0x0E),// 发送App能力集
    ORDER_APP_FOTA_PUSH_IND(0x0F), // App 传送Fota
    ORDER_APP_FOTA_PACKAGES_FINISH(0x10), // App 传送Fota
    ORDER_APP_GET_SNN_NO(0x11),// App 获取SSN_NO
    APP_TEST_SPEED(0x12),//测试传输速度
    APP_START_SIMULTANEOUS(0x13),//开始同传
    APP_STOP_SIMULTANEOUS(0x14),//结束同传
    APP_DISCONNECT_DEVICE_IND(0x15),//断开蓝牙链接
    APP_AMR_PLAY_REQ(0x16),//故障留音
    APP_AMR_STOP_IND(0x17),//停止故障留音
    APP_RECORD_PRE_START_KSX_IND(0x18),//开始按键识别
    APP_RESTORE_FACTORY_SETTINGS_REQ(0x19),//恢复出厂设置
    APP_GET_LED_HIDE(0x1A),//获取开启灯光
    APP_SET_LED_HIDE(0x1B),//设置开启灯光
    APP_GET_FREE_SIZE_REQ(0x1C);//获取设备存储空间

    companion object {
        /**
         * Returns null for any code with no entry. values() builds a new array on every call.
         */
        fun from(findValue: Int): ActionApp? = values().find { it.value == findValue }
    }
}
