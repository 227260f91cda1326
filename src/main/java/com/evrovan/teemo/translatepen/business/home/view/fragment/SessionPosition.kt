/*
 * Pairs a session with its index in the list, as passed to showTitleEditor.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import com.evrovan.teemo.translatepen.room.Session

class SessionPosition(val session: Session, val position: Int)
