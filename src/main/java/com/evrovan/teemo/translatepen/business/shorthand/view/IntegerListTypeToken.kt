package com.evrovan.teemo.translatepen.business.shorthand.view

import com.google.gson.reflect.TypeToken
import java.util.ArrayList

/**
 * 获取整型数组的TypeToken
 */
class IntegerListTypeToken : TypeToken<ArrayList<Int>>()
