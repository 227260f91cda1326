/*
 * Captures the generic ArrayList<CareerDatail> type so Gson can deserialize career lists.
 */
package com.evrovan.teemo.translatepen.api

import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.translatepen.bean.CareerDatail

internal class CareerListType : TypeToken<ArrayList<CareerDatail>>()
