/*
 * Captures the generic type ArrayList<Int> so Gson can deserialize integer lists.
 */
package com.evrovan.teemo.translatepen.manager

import com.google.gson.reflect.TypeToken

class IntegerListType: TypeToken<ArrayList<Int>>()
