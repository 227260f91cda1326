package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ShorthandViewModel2
import com.evrovan.teemo.translatepen.room.Session

class SessionRemoteIdAction(val session: Session) : Function1<String, Unit> {

    /**
     * Ignores the string and clears the uploading mark of the captured session, so it can be retried.
     */
    override fun invoke(it: String) {
        ShorthandViewModel2.removeId(session.remoteId)
    }

}
