// Stand-in for the host database plugin's message bundle.
package com.intellij.database

import java.text.MessageFormat
import java.util.ResourceBundle

object DatabaseBundle {
  private val bundle = ResourceBundle.getBundle("messages.DatabaseBundle")

  fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}
