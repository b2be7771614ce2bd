/*
 * Builds the settings form for a Google Cloud connection. createGCloudUi makes a multi-select
 * project drop-down bound to the connection's googleProjectIds and passes it to
 * GCloudCustomUiSettings. getDefaultComponent lays out the inherited gCloud components, starts
 * loading Google projects on the coroutine scope, and adds a collapsible group with the proxy
 * block and the URL field. getDefaultFields lists the inherited wrapped fields, from the auth type
 * through the proxy settings to the URL.
 */
package com.intellij.database.cloudExplorer.gcloud

import com.intellij.bigdatatools.coreUi.fields.WrappedComponent
import com.intellij.bigdatatools.coreUi.settings.ModificationKey
import com.intellij.bigdatatools.coreUi.settings.defaultui.HttpProxyPanel
import com.intellij.bigdatatools.coreUi.ui.row
import com.intellij.bigdatatools.coreUi.util.MessagesBundle
import com.intellij.database.DatabaseBundle
import com.intellij.database.cloudExplorer.ComboBoxTree
import com.intellij.database.cloudExplorer.withTwoColumnLayout
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import com.jetbrains.bigdatatools.gcloud.GCloudUiSettings
import com.jetbrains.bigdatatools.gcloud.connection.GCloudData
import com.jetbrains.bigdatatools.gcloud.connection.GCloudSettingsPanelCustomizerBase
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class GCloudSettingsCustomizer(project: Project,
                               connectionData: GoogleCloudConnectionData,
                               uiDisposable: Disposable,
                               cs: CoroutineScope)
  : GCloudSettingsPanelCustomizerBase<GoogleCloudConnectionData>(project, connectionData, uiDisposable, cs) {

  /**
   * Assigned only in createGCloudUi, so reading it before that call throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var projects: WrappedDropDownCheckBox<GoogleCloudConnectionData>

  override fun createGCloudUi(connectionData: GCloudData,
                              uiDisposable: Disposable): GCloudUiSettings {
    // The cast throws ClassCastException if any other GCloudData subtype arrives here.
    projects = createMultiGoogleProjectComponent(project, connectionData as GoogleCloudConnectionData)

    // Receives the same coroutine scope as this customizer and the drop-down created just above.
    return GCloudCustomUiSettings(connectionData,
                                  project,
                                  uiDisposable,
                                  coroutineScope,
                                  false,
                                  projects)

  }

  /**
   * Returns a Kotlin UI DSL panel with an empty border of 4 pixels top and bottom and 10 pixels
   * left and right.
   */
  override fun getDefaultComponent(fields: List<WrappedComponent<in GoogleCloudConnectionData>>, conn: GoogleCloudConnectionData): JPanel {
    return panel {
      withTwoColumnLayout {
        gCloudUiComponents.createUi(this)

        // Loading runs in a launched coroutine so the panel is returned without waiting; inside
        // launch, this is the new coroutine's scope, so cancelling coroutineScope also stops the
        // load.
        coroutineScope.launch {
          gCloudUiComponents.loadGoogleProjects(this)
        }

        // The proxy controls and the URL field sit in one collapsible group under the connection
        // header.
        collapsibleGroup(MessagesBundle.message("settings.connection.header")) {
          HttpProxyPanel.setProxyBlock(this, proxyEnableComboBox, proxyTypeComboBox, proxyHostField, proxyPortField, proxyAuthEnabledCheckbox,
                                       proxyLoginField, proxyPasswordField)
          row(urlField)
        }
      }
    }.also { it.border = JBUI.Borders.empty(4, 10) }
  }

  override fun getDefaultFields(): List<WrappedComponent<in GoogleCloudConnectionData>> {
    return listOf(authTypeChooser,
                  googleProject,
                  credentialFileChooser,
                  proxyEnableComboBox,
                  proxyTypeComboBox,
                  proxyPortField,
                  proxyHostField,
                  proxyAuthEnabledCheckbox,
                  proxyLoginField,
                  proxyPasswordField,
                  urlField)
  }
}

/**
 * Binds the drop-down to googleProjectIds through the property reference. The tree starts with an
 * empty item map, and the summary text is built from a message that takes the argument it.
 */
fun createMultiGoogleProjectComponent(project: Project, connectionData: GoogleCloudConnectionData): WrappedDropDownCheckBox<GoogleCloudConnectionData> {

  return WrappedDropDownCheckBox(GoogleCloudConnectionData::googleProjectIds,
                                 ModificationKey(DatabaseBundle.message("cloud.tab.gcloud.projects")),
                                 connectionData,
                                 comboBox = ComboBoxTree<String>(
                                   project,
                                   emptyMap(),
                                   { renderer, value ->
                                     if (value is String) {
                                       // Values that are not strings are rendered as nothing, and
                                       // the text conversion below maps them to an empty string.
                                       renderer.append(value)
                                     }
                                   },
                                   { it as? String ?: "" },
                                   { DatabaseBundle.message("cloud.tab.gcloud.number.selected.projects", it) },
                                   false))
}
