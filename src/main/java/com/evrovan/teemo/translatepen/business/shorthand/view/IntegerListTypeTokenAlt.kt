package com.evrovan.teemo.translatepen.business.shorthand.view

import com.google.gson.reflect.TypeToken
import java.util.ArrayList

/**
 * the alternative of [IntegerListTypeToken]
 */
class IntegerListTypeTokenAlt : TypeToken<ArrayList<Int>>() {
}
