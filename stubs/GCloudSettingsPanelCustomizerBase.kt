// Stand-in for the big-data-tools plugin's Google Cloud settings panel base: fields bound to the data.
package com.jetbrains.bigdatatools.gcloud.connection

import com.intellij.bigdatatools.coreUi.connection.ProxyEnableType
import com.intellij.bigdatatools.coreUi.connection.ProxyType
import com.intellij.bigdatatools.coreUi.fields.BoundField
import com.intellij.bigdatatools.coreUi.fields.WrappedComponent
import com.intellij.bigdatatools.coreUi.fields.comboBox
import com.intellij.bigdatatools.coreUi.fields.textField
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.gcloud.GCloudUiSettings
import kotlinx.coroutines.CoroutineScope
import javax.swing.JCheckBox
import javax.swing.JPanel
import javax.swing.JPasswordField
import javax.swing.JTextField

abstract class GCloudSettingsPanelCustomizerBase<D : GCloudConnectionData>(protected val project: Project,
                                                                         connectionData: D,
                                                                         private val uiDisposable: Disposable,
                                                                         protected val coroutineScope: CoroutineScope) {
  lateinit var gCloudUiComponents: GCloudUiSettings

  fun init(connectionData: D) {
    gCloudUiComponents = createGCloudUi(connectionData, uiDisposable)
  }

  abstract fun createGCloudUi(connectionData: GCloudData, uiDisposable: Disposable): GCloudUiSettings

  abstract fun getDefaultComponent(fields: List<WrappedComponent<in D>>, conn: D): JPanel

  abstract fun getDefaultFields(): List<WrappedComponent<in D>>

  val authTypeChooser get() = gCloudUiComponents.authTypeChooser
  @Suppress("UNCHECKED_CAST")
  val googleProject get() = gCloudUiComponents.googleProject as WrappedComponent<in D>
  val credentialFileChooser get() = gCloudUiComponents.credentialFileChooser

  val proxyEnableComboBox = comboBox("Proxy:", GCloudData::proxyEnableType, connectionData, ProxyEnableType.values())
  val proxyTypeComboBox = comboBox("Proxy type:", GCloudData::proxyType, connectionData, ProxyType.values())
  val proxyHostField = textField("Host:", GCloudData::proxyHost, connectionData)
  val proxyPortField = JTextField().let { field ->
    BoundField("Port:", GCloudData::proxyPort, connectionData, field, { field.text.toIntOrNull() ?: 0 }, { field.text = "$it" })
  }
  val proxyAuthEnabledCheckbox = JCheckBox().let { box ->
    BoundField("Proxy authentication:", GCloudData::proxyAuthEnabled, connectionData, box, box::isSelected, box::setSelected)
  }
  val proxyLoginField = textField("Login:", GCloudData::proxyLogin, connectionData)
  val proxyPasswordField = textField("Password:", GCloudData::proxyPassword, connectionData, JPasswordField())
  val urlField = textField("Custom URL:", GCloudData::customUrl, connectionData)
}
