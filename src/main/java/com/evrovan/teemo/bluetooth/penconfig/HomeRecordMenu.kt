package com.evrovan.teemo.bluetooth.penconfig

/**
 * Selects the home record layout and the record list menu variant.
 */
enum class HomeRecordMenu {
    /**
     *  1. HomeRecordLayout tr1
     *  2. 录音列表菜单栏pop tr1
     */
    TR_1,
    /**
     *  1. HomeRecordLayout tr2
     *  2. 录音列表菜单栏pop tr2
     */
    TR_2,
    /**
     *  1. HomeRecordLayout - C1Max
     *  2. 录音列表菜单栏pop - C1Max
     */
    TR_C1MAX
}
