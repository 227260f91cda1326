/*
 * Captures the generic ArrayList<CareerDatail> type at runtime so Gson can deserialize lists of
 * it.
 */
package com.evrovan.teemo.translatepen.analytics

import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.translatepen.bean.CareerDatail

internal class CareerDetailListType : TypeToken<ArrayList<CareerDatail>>()
