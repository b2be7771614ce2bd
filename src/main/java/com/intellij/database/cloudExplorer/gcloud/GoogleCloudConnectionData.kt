/*
 * Holds the persisted settings of one Google Cloud connection in the cloud explorer: the selected
 * project ids, a comment, an id and a modification counter, on top of the inherited auth and proxy
 * fields. load fills these from an XML element's attributes and save writes them back under the
 * same names. copy builds a new instance from this one, and equalsConfiguration compares the
 * user-editable settings field by field.
 */
package com.intellij.database.cloudExplorer.gcloud

import com.intellij.bigdatatools.coreUi.connection.ProxyEnableType
import com.intellij.bigdatatools.coreUi.connection.ProxyType
import com.intellij.database.cloudExplorer.CloudConnectionData
import com.intellij.database.util.common.StringFun
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.bigdatatools.gcloud.connection.GCloudConnectionData
import java.util.UUID
import javax.swing.Icon
import org.jdom.Element

class GoogleCloudConnectionData(connectionName: String,
                                var googleProjectIds: Set<String> = mutableSetOf(),
                                override val icon: Icon) : GCloudConnectionData(connectionName), CloudConnectionData {
  /**
   * Reads innerId, which the init block sets to a random UUID and load overwrites from the id
   * attribute.
   */
  override val id: String
    get() = innerId
  override val cloudProviderId: String = "intellij.database.cloudExplorer.gcloud"

  override var comment: String? = null

  /**
   * Only modify changes it, by adding one each call; nothing here resets it.
   */
  private var modificationVersion: Int = 0

  fun modify() {
    modificationVersion++
  }

  fun modificationVersion() = modificationVersion

  /**
   * Captured when the object is constructed, before the init block runs. The !! throws
   * NullPointerException if the inherited authType is null at that point. save passes it to
   * StringFun.or together with authType.
   */
  private val defaultAuthType: String = authType!!

  init {
    innerId = UUID.randomUUID().toString()
  }

  override fun load(element: Element): CloudConnectionData {
    element.apply {
      innerId = getAttributeValue("id")
      this@GoogleCloudConnectionData.name = getAttributeValue("name")
      comment = getAttributeValue("comment")
      authType = getAttributeValue("authType")
      jsonLocation = getAttributeValue("jsonLocation")
    }
    element.getAttributeValue("google_projects").apply {
      // Null or empty gives an empty set. Otherwise the value is split on commas and empty parts
      // are dropped, so "a,,b" gives {"a", "b"}.
      googleProjectIds = when {
        isNullOrEmpty() -> emptySet()
        else -> split(",").filter { !it.isNullOrEmpty() }.toSet()
      }
    }
    element.getAttributeValue("proxyEnableType").apply {
      // The attribute must hold a ProxyEnableType constant name, otherwise valueOf throws.
      proxyEnableType = ProxyEnableType.valueOf(this)
    }

    // Proxy details are read only for CUSTOM, which matches save writing them only then; otherwise
    // the current values are kept. A proxyPort value that is not an integer throws
    // NumberFormatException.
    if (proxyEnableType == ProxyEnableType.CUSTOM) {
      element.apply {
        proxyType = getAttributeValue("proxyType").run { ProxyType.valueOf(this) }
        proxyHost = getAttributeValue("proxyHost")
        proxyPort = getAttributeValue("proxyPort").toInt()
        proxyAuthEnabled = getAttributeValue("proxyAuthEnabled").toBoolean()
      }
    }
    element.apply {
      customUrl = getAttributeValue("customUrl")
    }

    return this
  }

  override fun save(element: Element): Element {
    return element.apply {
      setAttribute("cloudProviderId", cloudProviderId)
      setAttribute("id", id)
      setAttribute("name", this@GoogleCloudConnectionData.name)
      // A null comment, jsonLocation or customUrl is written as an empty string, so a save
      // followed by a load gives "" rather than null.
      setAttribute("comment", comment.orEmpty())
      setAttribute("authType", StringFun.or(authType, defaultAuthType))
      setAttribute("jsonLocation", jsonLocation.orEmpty())
      // load splits on the same comma, so an id that contains a comma comes back as two ids.
      setAttribute("google_projects", googleProjectIds.joinToString(","))

      setAttribute("proxyEnableType", proxyEnableType.name)
      if (proxyEnableType == ProxyEnableType.CUSTOM) {
        setAttribute("proxyType", proxyType.name)
        setAttribute("proxyHost", proxyHost)
        setAttribute("proxyPort", proxyPort.toString())
        setAttribute("proxyAuthEnabled", proxyAuthEnabled.toString())
      }
      setAttribute("customUrl", customUrl.orEmpty())
    }
  }

  override fun copy(): CloudConnectionData = GoogleCloudConnectionData(name, googleProjectIds, icon).also {
    it.copyFrom(this)
    it.comment = comment
  }

  /**
   * Name and comment are compared after StringUtil.nullize, so null and "" count as equal. The
   * other fields must match exactly, and the proxy fields are compared even when proxyEnableType
   * is not CUSTOM. id, icon and modificationVersion are not compared.
   */
  override fun equalsConfiguration(other: CloudConnectionData): Boolean {
    if (other !is GoogleCloudConnectionData) return false
    if (StringUtil.nullize(this.name) != StringUtil.nullize(other.name)) return false
    if (StringUtil.nullize(this.comment) != StringUtil.nullize(other.comment)) return false
    if (this.authType != other.authType) return false
    if (this.jsonLocation != other.jsonLocation) return false
    if (this.googleProjectIds != other.googleProjectIds) return false
    if (this.proxyEnableType != other.proxyEnableType) return false
    if (this.proxyType != other.proxyType) return false
    if (this.proxyHost != other.proxyHost) return false
    if (this.proxyPort != other.proxyPort) return false
    if (this.proxyAuthEnabled != other.proxyAuthEnabled) return false
    if (this.customUrl != other.customUrl) return false

    return true
  }
}
