// Stand-in for the host database plugin's StringFun: only `or`.
package com.intellij.database.util.common

object StringFun {
  fun or(value: String?, other: String): String = if (value.isNullOrEmpty()) other else value
}
