/*
 * Gson type token that records ArrayList<Int> so Gson can rebuild integer lists.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import com.google.gson.reflect.TypeToken

class IntegerListTypeToken3 internal constructor() : TypeToken<ArrayList<Int>>()
