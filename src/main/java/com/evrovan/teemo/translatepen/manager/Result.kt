/*
 * Holds a string key paired with an optional string value.
 */
package com.evrovan.teemo.translatepen.manager

class Result(val key: String, val value: String?) {

}
