package com.evrovan.teemo.translatepen.business.shorthand.view

import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.translatepen.bean.Label
import java.util.ArrayList

/**
 * 获取标签集合的TypeToken
 */
class LabelListTypeToken : TypeToken<ArrayList<Label>>()
