/*
 * Lays out the Google Cloud connection form on a Kotlin UI DSL panel by overriding createUi. It
 * reuses the base class's auth chooser, status panel, credential file chooser, project drop-down
 * and reload action. It adds a label under the credential chooser that names the project in use,
 * and refreshes that label whenever the chosen file changes.
 */
package com.intellij.database.cloudExplorer.gcloud

import com.intellij.bigdatatools.coreUi.ui.row
import com.intellij.database.DatabaseBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBLabel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.util.ui.JBUI
import com.jetbrains.bigdatatools.gcloud.GCloudUiSettings
import com.jetbrains.bigdatatools.gcloud.connection.GCloudData
import kotlinx.coroutines.CoroutineScope

class GCloudCustomUiSettings(connectionData: GCloudData,
                             project: Project,
                             uiDisposable: Disposable,
                             coroutineScope: CoroutineScope,
                             allowAnonymous: Boolean,
                             googleProject: WrappedDropDownCheckBox<GoogleCloudConnectionData>) :
  GCloudUiSettings(connectionData, project, uiDisposable, coroutineScope, allowAnonymous, googleProject) {

  private val myGoogleProjects = googleProject

  val projectFromCredentialsFile = JBLabel()
  /**
   * A null or empty project id clears and hides the label. Otherwise the label shows the localized
   * message with that id.
   */
  private fun customUpdateProjectsFromCreds(projectId: String?) {
    if (projectId.isNullOrEmpty()) {
      projectFromCredentialsFile.text = ""
      projectFromCredentialsFile.isVisible = false
    }
    else {
      projectFromCredentialsFile.text = DatabaseBundle.message("cloud.tab.gcloud.using.project", projectId)
      projectFromCredentialsFile.isVisible = true
    }
  }

  override fun createUi(panel: Panel) {
    panel.row(authTypeChooser)
    panel.row {
      cell()
      cell(connStatusPanel)
    }
    credentialFileChooser.component.minimumSize = JBUI.size(270, 34)
    panel.row(credentialFileChooser.labelComponent) {
      cell(credentialFileChooser.component)
        .align(AlignX.FILL)
        .onChanged {
          // The label is set after updateProjectFromCreds, from whatever item the project
          // drop-down holds at that point.
          updateProjectFromCreds()
          customUpdateProjectsFromCreds(myGoogleProjects.selectedItem)
        }
    }.visibleIf(credentialFileChooserIsVisible)

    // The empty label and first empty cell keep the project text in the field column. The row is
    // shown and hidden together with the credential chooser.
    panel.row(JBLabel()) {
      cell()
      cell(projectFromCredentialsFile)
    }.visibleIf(credentialFileChooserIsVisible)

    panel.row(googleProject.labelComponent) {
      cell(googleProject.component)
        .align(AlignX.FILL)
        .resizableColumn()
        .enabledIf(projectSelectionAvailable)
      cell(reloadAction)
    }.visibleIf(googleProjectPanelIsVisible)
  }
}
