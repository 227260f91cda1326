package com.evrovan.teemo.log.util2

/**
 * Each constant carries its own name as its string value.
 */
enum class STYLE(val s: String) {
    dark("dark"), light("light")

}
