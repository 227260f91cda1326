/*
 * Holds a set of ASCII and full-width punctuation marks, some of several characters, plus the
 * space, for membership tests.
 */
package com.evrovan.teemo.translatepen.business.search.repository

object Punctuation {
    val punctuation =
        setOf(".", "。", "?", "？", "!", "！",
                ",", "，", "\\", "、", ";", "；", ":", "：", "\"", "“",
                "”", "(", "（", ")", "）", "_", "——", "^", "……", "<",
                "《", ">", "》", "-", "—", "•", "·", "/", " ")
}
