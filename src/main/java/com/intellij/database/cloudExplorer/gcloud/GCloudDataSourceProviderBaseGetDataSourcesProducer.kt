package com.intellij.database.cloudExplorer.gcloud

import com.intellij.database.cloudExplorer.CloudDataSourceProviderException
import com.intellij.database.dataSource.CloudDataSourceInfo
import com.intellij.database.dataSource.LocalDataSource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.ProducerScope

/**
 * Tags each data source with the connection id and project id before sending; a failure for one
 * project goes to errorCollector instead of ending the whole listing.
 */
internal suspend fun GCloudDataSourceProviderBase.collectDataSources(
  projectId: String,
  channel: ProducerScope<LocalDataSource>,
) {
  try {
    getDataSourcesImpl(projectId).forEach {
      CloudDataSourceInfo.saveCloudInfo(it, CloudDataSourceInfo(connectionData.id, projectId))
      channel.send(it)
    }
  }
  catch (e: CancellationException) {
    throw e
  }
  catch (e: Exception) {
    errorCollector.accept(CloudDataSourceProviderException(e, projectId))
  }
}
