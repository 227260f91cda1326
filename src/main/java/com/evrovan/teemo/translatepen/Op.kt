/*
 * Lists three operation kinds: auto, click and drag.
 */
package com.evrovan.teemo.translatepen

enum class Op {
    auto, click, drag
}
