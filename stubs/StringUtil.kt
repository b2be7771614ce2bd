// Stand-in for the host IDE's StringUtil: only nullize.
package com.intellij.openapi.util.text

object StringUtil {
  fun nullize(s: String?): String? = if (s.isNullOrEmpty()) null else s
}
