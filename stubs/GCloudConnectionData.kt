// Stand-in for the big-data-tools plugin's Google Cloud connection data.
package com.jetbrains.bigdatatools.gcloud.connection

import com.intellij.bigdatatools.coreUi.connection.ProxyEnableType
import com.intellij.bigdatatools.coreUi.connection.ProxyType
import com.intellij.bigdatatools.coreUi.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.gcloud.auth.GcloudAuthFactory

abstract class GCloudData : ConnectionData() {
  var authType: String? = GcloudAuthFactory.JSON_KEY
  var jsonLocation: String? = ""
  var proxyEnableType = ProxyEnableType.DISABLED
  var proxyType = ProxyType.HTTP
  var proxyHost = ""
  var proxyPort = 0
  var proxyAuthEnabled = false
  // kept in memory only
  var proxyLogin = ""
  var proxyPassword = ""
  var customUrl: String? = ""

  val proxy: GCloudData? get() = takeIf { proxyEnableType == ProxyEnableType.CUSTOM }

  override fun copyFrom(other: ConnectionData) {
    super.copyFrom(other)
    if (other !is GCloudData) return
    authType = other.authType
    jsonLocation = other.jsonLocation
    proxyEnableType = other.proxyEnableType
    proxyType = other.proxyType
    proxyHost = other.proxyHost
    proxyPort = other.proxyPort
    proxyAuthEnabled = other.proxyAuthEnabled
    proxyLogin = other.proxyLogin
    proxyPassword = other.proxyPassword
    customUrl = other.customUrl
  }
}

open class GCloudConnectionData(connectionName: String) : GCloudData() {
  init {
    name = connectionName
  }
}
