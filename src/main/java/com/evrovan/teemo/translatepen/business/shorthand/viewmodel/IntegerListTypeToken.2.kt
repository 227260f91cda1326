package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import com.google.gson.reflect.TypeToken

/**
 * Same idea, but the captured type is List<Int>, not ArrayList.
 */
class IntegerListTypeToken : TypeToken<List<Int>>()
