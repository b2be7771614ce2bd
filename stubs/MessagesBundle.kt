// Stand-in for the big-data-tools plugin's message bundle: the one text the module uses.
package com.intellij.bigdatatools.coreUi.util

object MessagesBundle {
  fun message(key: String) = mapOf("settings.connection.header" to "Connection").getValue(key)
}
