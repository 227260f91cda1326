/*
 * Captures the full generic type ArrayList<Label> so that Gson can deserialize a list of labels.
 */
package com.evrovan.teemo.translatepen.business.home.view.adapter

import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.translatepen.bean.Label

class LabelListTypeToken : TypeToken<ArrayList<Label>>()
