/*
 * Enumerates two style values, dark and light, each carrying its name as text.
 */
package com.evrovan.teemo.log.util

enum class STYLE(val s: String) {
    dark("dark"), light("light")

}
