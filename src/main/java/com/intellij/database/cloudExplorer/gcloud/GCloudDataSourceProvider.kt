/*
 * Presents one Google Cloud connection as a single RemoteDataSourceProvider that merges BigQuery,
 * SQL and Spanner providers. Each of these is built from the same scope, connection data and error
 * collector, and is registered with Disposer under this provider. Data sources are streamed
 * through a channel, and a stored modification version records what was last listed.
 * testConnection counts the configured projects that answer a BigQuery dataset listing.
 */
package com.intellij.database.cloudExplorer.gcloud

import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport
import com.google.api.client.http.HttpTransport
import com.google.cloud.bigquery.BigQueryException
import com.google.cloud.bigquery.BigQueryOptions
import com.google.cloud.http.HttpTransportOptions
import com.intellij.database.DatabaseBundle
import com.intellij.database.cloudExplorer.RemoteDataSourceProvider
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.gcloud.auth.GcloudAuthFactory
import com.jetbrains.bigdatatools.gcloud.client.GcsApacheHttpTransport
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch
import java.util.function.Consumer

private val log = Logger.getInstance(GCloudDataSourceProvider::class.java)

class GCloudDataSourceProvider(internal val connectionData: GoogleCloudConnectionData,
                               private val cs: CoroutineScope,
                               internal val errorCollector: Consumer<Exception>) : RemoteDataSourceProvider {
  override fun getDisplayName(): String = connectionData.name

  internal val myBigQueryProvider = GCloudBigQueryDataSourceProvider(cs, connectionData, errorCollector).also { Disposer.register(this, it) }
  internal val mySqlProvider = GCloudSqlDataSourceProvider(cs, connectionData, errorCollector).also { Disposer.register(this, it) }
  internal val mySpannerProvider = GCloudSpannerDataSourceProvider(cs, connectionData, errorCollector).also { Disposer.register(this, it) }

  override fun getDataSources(project: Project?): ReceiveChannel<LocalDataSource> {
    checkModification()
    // The channel is unbuffered, so each send waits for the caller to receive. The providers are
    // drained in order, BigQuery first, and the channel closes when the coroutine completes
    // normally, fails or is cancelled.
    val channel = Channel<LocalDataSource>()
    cs.launch {
      // forward the data sources of every Google Cloud service provider
      for (provider in listOf<RemoteDataSourceProvider>(myBigQueryProvider, mySqlProvider, mySpannerProvider)) {
        for (dataSource in provider.getDataSources(project)) {
          channel.send(dataSource)
        }
      }
    }.invokeOnCompletion { channel.close() }
    return channel
  }

  // Starts at -1, so unless modificationVersion returns -1, hasNewDataSources is true until the
  // first getDataSources call records the current version.
  private var myKnownConnectionDataVersion = -1

  fun hasNewDataSources() = myKnownConnectionDataVersion != connectionData.modificationVersion()

  override fun testConnection(project: Project?) : String {
    val projectIds = connectionData.googleProjectIds.toList()

    // If credentials or anything else fail, the failure is logged and the message reports zero
    // connected projects out of projectIds.size, e.g. 0 of 3.
    var numberOfConnectedProjects = 0
    try {
      numberOfConnectedProjects = getNumberOfConnectedProjects(project, projectIds)
    } catch (e: Throwable) {
      log.warn("Failed to test connection to Google Cloud", e)
    }

    return DatabaseBundle.message("cloud.tab.gcloud.test.connection", numberOfConnectedProjects, projectIds.size)
  }

  private fun getNumberOfConnectedProjects(project: Project?, projectIds: List<String>): Int {
    val credentialsProvider = GcloudAuthFactory.createCredentialProvider(project, this.connectionData, innerThread = true)
    @Suppress("DuplicatedCode")
    val credentials = credentialsProvider.getCredentials()

    var numberOfConnectedProjects = 0
    for (projectId in projectIds) {
      try {
        val bigQueryOptions = BigQueryOptions.newBuilder().setProjectId(projectId).setCredentials(credentials).apply {
          // A null or blank custom URL keeps the default BigQuery host.
          val customUrl = connectionData.customUrl?.takeIf { it.isNotBlank() } ?: return@apply
          setHost(customUrl)
        }
        // A transport is created for each project and shut down in the finally below. It goes
        // through the proxy when one is configured.
        val transport: HttpTransport = connectionData.proxy?.let { proxySettings -> GcsApacheHttpTransport(proxySettings) } ?: GoogleNetHttpTransport.newTrustedTransport()
        bigQueryOptions.setTransportOptions(HttpTransportOptions.newBuilder().setHttpTransportFactory {
          transport
        }.build())

        val bigQuery = bigQueryOptions.build().service
        try {
          // listDatasets sends a request for the project, and only whether that request succeeds
          // matters here.
          bigQuery.listDatasets(projectId).hasNextPage()
        }
        catch (e: BigQueryException) {
          // a project without the BigQuery API enabled is still reachable
          if (e.code != 400 || e.message?.contains("not enabled BigQuery") != true)
            // Any other BigQuery error means the project is not counted, because the rethrow lands
            // in the outer catch.
            throw e
        }
        finally {
          transport.shutdown()
        }

        // This line is reached only after a successful listing or the "not enabled" 400 error. For
        // example, three projects with one failing give 2.
        ++numberOfConnectedProjects
      }
      catch (ignore: Exception) {
      }
    }

    return numberOfConnectedProjects
  }

  private fun checkModification(): Boolean {
    // Records the new version and returns true only when the version has changed since the last
    // check.
    if (myKnownConnectionDataVersion == connectionData.modificationVersion()) return false
    myKnownConnectionDataVersion = connectionData.modificationVersion()
    return true
  }

  override fun dispose() {

  }
}
