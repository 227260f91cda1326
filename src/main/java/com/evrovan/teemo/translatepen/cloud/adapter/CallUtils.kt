/*
 * Declares CallUtils as a class with no members, which CallAdapter.adapt accepts.
 */
package com.evrovan.teemo.translatepen.cloud.adapter

class CallUtils
