/*
 * Lists the sync progress states: idle, syncing and finished.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

enum class RetryState {
    STATE_IDLE,
    STATE_SYNCING,//同步中
    STATE_FINISH//同步完成
}
