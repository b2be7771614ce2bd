/*
 * Reports each Google Cloud project as one BigQuery data source, but only when a dataset listing
 * for that project succeeds through a client built from the base class's credentials, per-call
 * transport and optional custom host.
 */
package com.intellij.database.cloudExplorer.gcloud

import com.google.cloud.bigquery.BigQueryOptions
import com.google.cloud.http.HttpTransportOptions
import com.intellij.database.dataSource.LocalDataSource
import kotlinx.coroutines.CoroutineScope
import java.util.function.Consumer

/**
 * One BigQuery data source a project whose datasets can be listed.
 */
class GCloudBigQueryDataSourceProvider(cs: CoroutineScope,
                                       connectionData: GoogleCloudConnectionData,
                                       errorCollector: Consumer<Exception>) : GCloudDataSourceProviderBase(cs, connectionData, errorCollector) {
  /**
   * The result of listDatasets is dropped: the call is there only to throw when the project can't
   * be listed. The transport factory always returns the one transport withTransport made, and that
   * transport is shut down once this block returns.
   */
  override fun getDataSourcesImpl(projectId: String): List<LocalDataSource> = withTransport { transport ->
    BigQueryOptions.newBuilder().setProjectId(projectId).setCredentials(credentials())
      .setTransportOptions(HttpTransportOptions.newBuilder().setHttpTransportFactory { transport }.build())
      .apply { customUrl?.let { setHost(it) } }
      .build().service.listDatasets(projectId)
    // The data source is named after the project and carries the project id in its JDBC URL,
    // however many datasets were found.
    listOf(LocalDataSource(projectId, "jdbc:bigquery://https://www.googleapis.com/bigquery/v2:443;ProjectId=$projectId"))
  }
}
