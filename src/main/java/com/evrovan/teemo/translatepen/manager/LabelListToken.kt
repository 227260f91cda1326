package com.evrovan.teemo.translatepen.manager

import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.translatepen.bean.Label

import java.util.ArrayList

/**
 * 这个类基于Gson依赖的
 */
class LabelListToken : TypeToken<ArrayList<Label>>()
