/*
 * Picks the PenConfig subclass for a pen by matching the start of its serial number against fixed
 * prefixes.
 */
package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.translatepen.manager.UserManager

object PenConfigFactory {
    fun createConfig(sn: String? = null): PenConfig {
        // A null or empty argument falls back to UserManager's connected serial. No prefix
        // overlaps another, so branch order does not matter, and anything unmatched, an empty
        // serial included, gets C1PenConfig.
        val mSn: String = if (!sn.isNullOrEmpty()) sn else UserManager.getInstance().connectSn
        if (mSn.startsWith("506") || mSn.startsWith("520")) {
            return C1PenConfig(mSn)
        } else if (mSn.startsWith("521")) {
            return C2PenConfig(mSn)
        } else if (mSn.startsWith("502")) {
            return Tr2PenConfig(mSn)
        } else if (mSn.startsWith("101720")) {
            return Sr20PenConfig(mSn)
        } else if (mSn.startsWith("101710")) {
            return Sr10PenConfig(mSn)
        } else if (mSn.startsWith("102520")) {
            return JnnPenConfig(mSn)
        } else if (mSn.startsWith("524")) {
            return C1MaxPenConfig(mSn)
        }
        return C1PenConfig(mSn)
    }

}
