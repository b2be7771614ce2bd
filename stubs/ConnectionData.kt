// Stand-in for the big-data-tools plugin's ConnectionData.
package com.intellij.bigdatatools.coreUi.settings.connections

open class ConnectionData {
  var innerId = ""
  var name = ""

  open fun copyFrom(other: ConnectionData) {
    innerId = other.innerId
    name = other.name
  }
}
