/*
 * Registers Google Cloud as a cloud explorer provider, with its display name, its icon, and
 * default connection data named "MyGCloud". The two factory methods, for the data source provider
 * and the settings UI, accept only GoogleCloudConnectionData and throw IllegalArgumentException
 * naming the actual class for any other type.
 */
package com.intellij.database.cloudExplorer.gcloud

import com.intellij.database.cloudExplorer.CloudConnectionData
import com.intellij.database.cloudExplorer.CloudConnectionUI
import com.intellij.database.cloudExplorer.CloudDataSourceProvider
import com.intellij.database.cloudExplorer.RemoteDataSourceProvider
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.platform.util.coroutines.childScope
import java.util.function.Consumer
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope

class GoogleCloudDataSourceProvider : CloudDataSourceProvider {
  override val displayName: String
    get() = "Google Cloud"
  override val icon: Icon
    get() = AllIcons.Providers.GoogleCloud

  /**
   * The new connection starts with an empty project set and takes the provider's icon.
   */
  override fun createConnectionData(): CloudConnectionData = GoogleCloudConnectionData("MyGCloud", icon = icon)
  override fun createDataSourceProvider(connectionData: CloudConnectionData,
                                        cs: CoroutineScope,
                                        errorCollector: Consumer<Exception>): RemoteDataSourceProvider {
    if (connectionData !is GoogleCloudConnectionData) {
      throw IllegalArgumentException("Unsupported connection data type: ${connectionData::class.java.name}")
    }
    // The provider shares the caller's scope and error collector.
    return GCloudDataSourceProvider(connectionData, cs, errorCollector)
  }

  override fun createUI(project: Project,
                        connectionData: CloudConnectionData,
                        uiDisposable: Disposable,
                        cs: CoroutineScope): CloudConnectionUI {
    if (connectionData !is GoogleCloudConnectionData) {
      throw IllegalArgumentException("Unsupported connection data type: ${connectionData::class.java.name}")
    }

    // The UI runs in a named child scope of cs, so cancelling cs also cancels the UI's coroutines.
    return GCloudConnectionUI(project, connectionData, uiDisposable, cs.childScope("GCloudConnectionUI"))

  }
}
