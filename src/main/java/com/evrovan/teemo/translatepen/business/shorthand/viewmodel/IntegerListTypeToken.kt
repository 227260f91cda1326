/*
 * Gson type token that captures ArrayList<Int>, so deserializing keeps the element type.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import com.google.gson.reflect.TypeToken

class IntegerListTypeToken internal constructor() : TypeToken<ArrayList<Int>>()
