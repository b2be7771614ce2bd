/*
 * Adapts a GCloudSettingsCustomizer to the CloudConnectionUI contract. The customizer is built and
 * initialised from the connection data and then supplies both the panel and the list of editable
 * fields. saveFields and isModified compare those fields against a GoogleCloudConnectionData and
 * copy them into it.
 */
package com.intellij.database.cloudExplorer.gcloud

import com.intellij.database.cloudExplorer.CloudConnectionData
import com.intellij.database.cloudExplorer.CloudConnectionUI
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import javax.swing.JPanel

class GCloudConnectionUI(project: Project,
                         connectionData: GoogleCloudConnectionData,
                         uiDisposable: Disposable,
                         coroutineScope: CoroutineScope) : CloudConnectionUI {
  /**
   * init runs inside apply, so the customizer is initialised before the panel and field list below
   * are taken from it.
   */
  val settingsCustomizer = GCloudSettingsCustomizer(project, connectionData, uiDisposable, coroutineScope).apply {
    init(connectionData)
  }

  val myPanel: JPanel = settingsCustomizer.getDefaultComponent(emptyList(), connectionData)

  val myComponents = settingsCustomizer.getDefaultFields()

  override val component: JPanel
    get() = myPanel

  override fun saveFields(connectionData: CloudConnectionData) {
    if (connectionData !is GoogleCloudConnectionData) throw IllegalArgumentException("Unsupported connection data type: ${connectionData.javaClass.name}")

    // Only fields that differ from the data are written. When none differ, the data is left
    // untouched and modify() is not called.
    val modifiedComponents = myComponents.filter { it.isModified(connectionData) }
    if (modifiedComponents.isEmpty()) return

    connectionData.modify()

    modifiedComponents.forEach { it.apply(connectionData) }
  }

  override fun isModified(connectionData: CloudConnectionData): Boolean {
    if (connectionData !is GoogleCloudConnectionData) throw IllegalArgumentException("Unsupported connection data type: ${connectionData.javaClass.name}")
    return myComponents.any { it.isModified(connectionData) }
  }

  override fun reset(connectionData: CloudConnectionData) {
  }
}
