/*
 * Immutable string key paired with an optional string value, which may be null.
 */
package com.evrovan.teemo.translatepen.manager

class KeyValuePair(
        val key: String,
        val value: String?
)
