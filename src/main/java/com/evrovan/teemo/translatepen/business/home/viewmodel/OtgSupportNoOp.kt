/*
 * Holds a no-argument callback whose empty body makes every call a no-op.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

internal val OtgSupportNoOp = {}
