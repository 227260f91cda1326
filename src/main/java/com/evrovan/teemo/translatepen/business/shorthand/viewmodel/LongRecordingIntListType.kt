/*
 * Gson TypeToken that keeps the generic type List<Int> for deserialization.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import com.google.gson.reflect.TypeToken

class LongRecordingIntListType internal constructor() : TypeToken<List<Int>>()
