/*
 * String helpers that replace file-name-unsafe characters, strip whitespace and read one query
 * parameter's value from a URL string. Null input gives an empty string in each helper.
 */
package com.evrovan.teemo.translatepen.util

import java.util.regex.Pattern

class StringUtils {
    companion object StringUtilsCompanion {
        /** The name with the characters a file name cannot hold (other than '/') replaced by '_'. */
        fun toSafeName(name: String?): String = (name ?: "").replace(Regex("[\\\\:*?\"<>|\\r\\n\\t]"), "_")

        fun removeWhitespace(str: String?): String {
            if (str != null) {
                // \s* also matches empty strings, but replacing those with "" changes nothing, so
                // the net effect removes every whitespace character: "a b\tc" becomes "abc".
                val pattern = Pattern.compile("\\s*|\t|\r|\n");
                val matcher = pattern.matcher(str)
                return matcher.replaceAll("")
            } else {
                return str?:""
            }
        }

        fun extractQueryParam(url: String?, param: String?): String {
            if (url.isNullOrEmpty() || param.isNullOrEmpty()) return ""
            var index = url.indexOf(param + "=")
            // A hit counts only when it follows '?' or '&', so for "?xid=1&id=2" and id the loop
            // skips "xid=" and lands on "id=2". A hit at index 0 is accepted as is.
            while (index > 0 && url[index - 1] != '?' && url[index - 1] != '&') {
                index = url.indexOf(param + "=", index + 1)
            }
            if (index < 0) {
                return ""
            }
            val target = url.substring(index)
            if (target.isEmpty()) return ""
            // The value runs to the next '&' or to the end, so "id=2&b=3" gives "2".
            val end = target.indexOf("&")
            val kv = if (end > 0) target.substring(0, end)
            else target.substring(0)
            return when {
                kv.isEmpty() -> ""
                else -> {
                    kv.substring(kv.indexOf("=") + 1)
                }
            }
        }
    }
}
