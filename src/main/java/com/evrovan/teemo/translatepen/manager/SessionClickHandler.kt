/*
 * Routes a tap on a home-list session to the matching listener callback by session type, sending
 * analytics pingbacks along the way. Shorthand sessions are first checked for readiness; if they
 * pass, they open either the live recording view or playback. Chat sessions open by translate
 * session id and title. Memo sessions open only once synchronized. All other types go to
 * sync-translate.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.home.view.fragment.HomeFragment
import com.evrovan.teemo.translatepen.hardware.HardwareFacade
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SyncStatus

object SessionClickHandler {

    interface SessionClickListener {

        fun onShorthandRecord()
        fun onShorthandStart(
                session: Session,
                mode1: Int,
                mode2: SpeedUpItem?,
                currentRecordState: Int
        )

        fun onTitleSelected(sessionId: Long, contentTitle: String)

        fun onSyncTranslateSelected(it: Session)

        fun onMemoSelected(it: Session)
    }

    fun handleSessionClick(
            session: Session,
            currentRecordState: Int,
            shorthandSpeedUpMode: SpeedUpItem,
            listener: SessionClickListener

    ) {
        // Returns before any analytics or navigation while the home screen has clicks disabled.
        if (HomeFragment.isClickDisabled()) {
            return
        }
        val info = RecordingManager.getRecordingInfo()

        // Blocks a Shorthand session unless it is Synchronized or Finish, or is in Recording while
        // the service is not both COMPLETED and fed by a non-Phone source. For example, Recording
        // with service COMPLETED and no recording info is blocked, because a null sourceType is
        // not Phone.
        if (session.type == SessionType.Shorthand &&
                ((session.syncStatus != SyncStatus.Recording) ||
                        (TeemoService.getInstance().state == TeemoService.STATE_COMPLETED &&
                                info?.sourceType != AbstractRecordingHandler.SourceType.Phone)) &&
                session.syncStatus != SyncStatus.Synchronized &&
                session.syncStatus != SyncStatus.Finish) {
            //还未同步到服务器
            return
        }
        if (session.type == SessionType.Shorthand) {
            // Both branches send two pingbacks and differ only in their tags; the fixed device id
            // selects the welcome-item tags.
            if (session.deviceId == "0000") {
                /** 欢迎信界面*/
                APIManager.getInstance().sendPingback(Page.tr_home_page.name, Tag.home_welcome_item.name,
                        Op.click.name)
                APIManager.getInstance().sendPingback(Page.tr_home.name, Tag.click_welcome_record_item.name,
                        Op.click.name)
            } else {
                APIManager.getInstance().sendPingback(Page.tr_home.name, Tag.click_record_item.name,
                        Op.click.name)

                APIManager.getInstance().sendPingback(Page.tr_home_page.name, Tag.home_record_item.name,
                        Op.click.name)
            }

            // Matches the session's remoteId against the session currently being recorded to
            // choose between the live view and playback.
            if (RecordingManager.isRecordingSession(session.remoteId)) {
                listener.onShorthandRecord()
            } else {
                /**录音播放界面*/
                APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name,
                        Tag.record_detail_page.name,
                        Op.auto.name)
                // The arguments are passed by position: the caller's record state fills mode1, the
                // speed-up item fills mode2, and the literal 400 fills currentRecordState.
                listener.onShorthandStart(session, currentRecordState, shorthandSpeedUpMode, 400)
            }
        } else if (session.type == SessionType.Chat) {
            // Stops the Bluetooth manager before opening a chat, but only on hardware that reports
            // Ksx support.
            if (HardwareFacade.getCompatConfig().isSupportKsx()) {
                HardwareFacade.getBluetoothManager().stop()
            }
            listener.onTitleSelected(session.translateSessionId, session.title)
        } else if (session.type == SessionType.Memo) {
            // Memo sessions in any other status are ignored without a callback.
            if (session.syncStatus == SyncStatus.Synchronized) {
                listener.onMemoSelected(session)
            }
        } else {
            APIManager.getInstance().sendPingback(Page.tr_home.name,
                    Tag.click_synctranlsate_item.name, Op.click.name)
            listener.onSyncTranslateSelected(session)
        }
    }
}
