/*
 * Captures ArrayList<Label> as a generic type so Gson can deserialize label lists.
 */
package com.evrovan.teemo.translatepen.manager

import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.translatepen.bean.Label

class LabelListType : TypeToken<ArrayList<Label>>()
