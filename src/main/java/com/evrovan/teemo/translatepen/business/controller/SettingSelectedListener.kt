/*
 * Callback that a host activity implements to receive noise, mode or format choices;
 * ControllerRecordTypeDialog calls onModeSelected.
 */
package com.evrovan.teemo.translatepen.business.controller

import com.evrovan.teemo.bluetooth.compatible.s1e1.S1E1Protocol

interface SettingSelectedListener {

    fun onNoiseSelected(noise: S1E1Protocol.Noise)

    fun onModeSelected(mode: S1E1Protocol.Mode)

    fun onFormatSelected(format: S1E1Protocol.Format)

}
