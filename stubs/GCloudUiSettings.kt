// Stand-in for the big-data-tools plugin's Google Cloud settings: auth fields and project loading.
package com.jetbrains.bigdatatools.gcloud

import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.cloudresourcemanager.CloudResourceManager
import com.google.auth.http.HttpCredentialsAdapter
import com.google.gson.JsonParser
import com.intellij.bigdatatools.coreUi.fields.WrappedComboBox
import com.intellij.bigdatatools.coreUi.fields.comboBox
import com.intellij.bigdatatools.coreUi.fields.textField
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.ComponentPredicate
import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.gcloud.auth.GcloudAuthFactory
import com.jetbrains.bigdatatools.gcloud.client.GcsApacheHttpTransport
import com.jetbrains.bigdatatools.gcloud.connection.GCloudData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.JTextField
import javax.swing.SwingUtilities

abstract class GCloudUiSettings(private val connectionData: GCloudData,
                                project: Project,
                                uiDisposable: Disposable,
                                coroutineScope: CoroutineScope,
                                allowAnonymous: Boolean,
                                val googleProject: WrappedComboBox<*, String>) {
  val authTypeChooser = comboBox("Authentication:", GCloudData::authType, connectionData,
    listOfNotNull(GcloudAuthFactory.JSON_KEY, GcloudAuthFactory.DEFAULT_CREDENTIALS, GcloudAuthFactory.ANONYMOUS.takeIf { allowAnonymous }).toTypedArray())
  private val credentialFile = JTextField()
  val credentialFileChooser = textField("Credentials file:", GCloudData::jsonLocation, connectionData, credentialFile)
  val connStatusPanel = JLabel()
  val reloadAction = JButton("Reload")

  val credentialFileChooserIsVisible = ComponentPredicate(false)
  val googleProjectPanelIsVisible = ComponentPredicate(false)
  val projectSelectionAvailable = ComponentPredicate(false)

  init {
    val authType = authTypeChooser.component as JComboBox<*>
    val showFields = {
      credentialFileChooserIsVisible.value = authType.selectedItem == GcloudAuthFactory.JSON_KEY
      googleProjectPanelIsVisible.value = authType.selectedItem != GcloudAuthFactory.ANONYMOUS
    }
    authType.addActionListener { showFields() }
    showFields()
    reloadAction.addActionListener { loadGoogleProjects(coroutineScope) }
  }

  abstract fun createUi(panel: Panel)

  /** Selects the project_id of the chosen credentials file, if it names one. */
  fun updateProjectFromCreds() {
    val projectId = runCatching {
      File(credentialFile.text).reader().use { JsonParser.parseReader(it).asJsonObject["project_id"]?.asString }
    }.getOrNull()
    googleProject.selectItem(projectId ?: return)
  }

  /** Lists, off the Swing thread, the projects that the credentials chosen in the form see. */
  fun loadGoogleProjects(scope: CoroutineScope): Job {
    projectSelectionAvailable.value = false
    val data = object : GCloudData() {}.apply {
      copyFrom(connectionData)
      authTypeChooser.apply(this)
      credentialFileChooser.apply(this)
    }
    return scope.launch(Dispatchers.IO) {
      val projects = runCatching {
        val credentials = GcloudAuthFactory.createCredentialProvider(null, data, innerThread = true).credentials
        val transport = data.proxy?.let { GcsApacheHttpTransport(it) } ?: GoogleNetHttpTransport.newTrustedTransport()
        CloudResourceManager.Builder(transport, GsonFactory.getDefaultInstance(), HttpCredentialsAdapter(credentials))
          .setRootUrl(data.customUrl?.takeIf { it.isNotBlank() } ?: CloudResourceManager.DEFAULT_ROOT_URL)
          .build().projects().list().execute().projects.orEmpty().map { it.projectId }.also { transport.shutdown() }
      }
      SwingUtilities.invokeLater {
        projects.onSuccess { googleProject.setItems(it.toTypedArray()) }
        connStatusPanel.text = projects.exceptionOrNull()?.message.orEmpty()
        projectSelectionAvailable.value = true
      }
    }
  }
}
