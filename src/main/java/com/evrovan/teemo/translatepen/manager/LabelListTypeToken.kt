/*
 * Gson type token that keeps ArrayList<Label> as the element type at runtime for parsing.
 */
package com.evrovan.teemo.translatepen.manager

import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.translatepen.bean.Label

class LabelListTypeToken : TypeToken<ArrayList<Label>>()
