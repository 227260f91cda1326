/*
 * Captures ArrayList<MultiResultWord> as a generic type so Gson can deserialize it.
 */
package com.evrovan.teemo.translatepen.manager

import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.translatepen.bean.MultiResultWord

class MultiResultWordListTypeAlt : TypeToken<ArrayList<MultiResultWord>>()
