/*
 * Lists one Google Cloud service's data sources across every project id of a connection.
 * getDataSources starts a producer on the IO dispatcher in a child scope. For each project id in
 * turn, collectDataSources calls the subclass's blocking getDataSourcesImpl, tags each result with
 * the connection id and project, and sends it down the channel. A failure in one project goes to
 * errorCollector and the loop moves on, while cancellation passes through. Subclasses build their
 * clients from credentials(), customUrl and withTransport, and dispose cancels any listing still
 * running.
 */
package com.intellij.database.cloudExplorer.gcloud

import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport
import com.google.api.client.http.HttpTransport
import com.google.auth.Credentials
import com.intellij.database.cloudExplorer.CloudDataSourceProviderException
import com.intellij.database.cloudExplorer.RemoteDataSourceProvider
import com.intellij.database.dataSource.CloudDataSourceInfo
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.openapi.project.Project
import com.intellij.platform.util.coroutines.childScope
import com.jetbrains.bigdatatools.gcloud.auth.GcloudAuthFactory
import com.jetbrains.bigdatatools.gcloud.client.GcsApacheHttpTransport
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.produce
import java.util.function.Consumer

/**
 * One Google Cloud service's data sources of the selected projects; disposing it cancels its listings.
 */
abstract class GCloudDataSourceProviderBase(cs: CoroutineScope,
                                            internal val connectionData: GoogleCloudConnectionData,
                                            internal val errorCollector: Consumer<Exception>) : RemoteDataSourceProvider {
  /**
   * A child of the caller's scope, so cancelling it stops this provider's producers without
   * touching the parent scope or sibling providers.
   */
  internal val scope = cs.childScope(javaClass.simpleName)

  override fun getDisplayName(): String = connectionData.name

  /**
   * googleProjectIds is read when the producer runs, not when the provider is made. Projects are
   * listed one after another, and the channel closes when the loop ends. produce's default channel
   * is a rendezvous channel, so each send waits for the receiver. Example: ids alpha and gamma,
   * with gamma failing, give alpha's sources, then a closed channel and one error for gamma.
   */
  override fun getDataSources(project: Project?): ReceiveChannel<LocalDataSource> = scope.produce(Dispatchers.IO) {
    for (projectId in connectionData.googleProjectIds) {
      collectDataSources(projectId, this)
    }
  }

  /**
   * Runs blocking on an IO thread. It has to throw, rather than return a partial list, when a
   * project can't be listed; collectDataSources turns that into one error for the project.
   */
  internal abstract fun getDataSourcesImpl(projectId: String): List<LocalDataSource>

  /**
   * A blank value counts as unset, so "" or spaces make subclasses fall back to the service's
   * default endpoint.
   */
  protected val customUrl: String?
    get() = connectionData.customUrl?.takeIf { it.isNotBlank() }

  protected fun credentials(): Credentials =
    GcloudAuthFactory.createCredentialProvider(null, connectionData, innerThread = true).credentials

  /**
   * Each call gets its own transport: the proxied one when the connection's proxy is set,
   * otherwise a trusted NetHttp one. It is shut down in finally even when request throws. So
   * request must finish all its I/O before returning and must not let the transport, or clients
   * built on it, outlive the call.
   */
  protected fun <R> withTransport(request: (HttpTransport) -> R): R {
    val transport = connectionData.proxy?.let { GcsApacheHttpTransport(it) } ?: GoogleNetHttpTransport.newTrustedTransport()
    try {
      return request(transport)
    }
    finally {
      transport.shutdown()
    }
  }

  override fun dispose() {
    scope.cancel()
  }
}

/**
 * getDataSourcesImpl returns its whole list before the first send, so a project that fails sends
 * nothing. The CancellationException catch must stay ahead of the Exception one, because
 * CancellationException is an Exception. Without the rethrow, a disposal or a cancelled receiver
 * would be reported to errorCollector as a failure of that project.
 */
internal suspend fun GCloudDataSourceProviderBase.collectDataSources(
  projectId: String,
  channel: ProducerScope<LocalDataSource>,
) {
  try {
    getDataSourcesImpl(projectId).forEach {
      // The cloud info is saved before send, so a receiver already sees which connection and
      // project the data source came from.
      CloudDataSourceInfo.saveCloudInfo(it, CloudDataSourceInfo(connectionData.id, projectId))
      channel.send(it)
    }
  }
  catch (e: CancellationException) {
    throw e
  }
  catch (e: Exception) {
    // The project id travels on the exception, so callers can tell which project failed. The
    // caller's loop then goes on to the next project.
    errorCollector.accept(CloudDataSourceProviderException(e, projectId))
  }
}
