package com.evrovan.teemo.translatepen.manager

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

/**
 * 这个类基于Gson依赖的
 */
class IntegerListToken : TypeToken<ArrayList<Int?>>() {
}
