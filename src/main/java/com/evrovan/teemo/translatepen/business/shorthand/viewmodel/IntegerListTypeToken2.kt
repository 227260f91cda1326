/*
 * Gson type token for ArrayList<Int>, which keeps the generic element type at runtime.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import com.google.gson.reflect.TypeToken

class IntegerListTypeToken2 internal constructor() : TypeToken<ArrayList<Int>>()
