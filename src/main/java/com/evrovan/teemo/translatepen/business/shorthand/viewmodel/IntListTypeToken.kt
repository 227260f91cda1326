/*
 * Captures the generic type ArrayList<Int> so Gson can deserialize a JSON array into it.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import com.google.gson.reflect.TypeToken
import java.util.ArrayList

class IntListTypeToken : TypeToken<ArrayList<Int>>()
