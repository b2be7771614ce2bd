/*
 * Lists a project's Cloud SQL instances through the SQL Admin client. Each instance whose engine
 * is MySQL, PostgreSQL or SQL Server becomes a data source pointing at that engine's default port
 * on the instance's PRIMARY IP. The client uses the base class's per-call transport and
 * credentials, and customUrl when it is set.
 */
package com.intellij.database.cloudExplorer.gcloud

import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.sqladmin.SQLAdmin
import com.google.auth.http.HttpCredentialsAdapter
import com.intellij.database.dataSource.LocalDataSource
import kotlinx.coroutines.CoroutineScope
import java.util.function.Consumer

/**
 * One data source a Cloud SQL instance of a project, by its database engine and primary IP address.
 */
class GCloudSqlDataSourceProvider(cs: CoroutineScope,
                                  connectionData: GoogleCloudConnectionData,
                                  errorCollector: Consumer<Exception>) : GCloudDataSourceProviderBase(cs, connectionData, errorCollector) {
  /**
   * A project with no instances gives null items, which are read as an empty list.
   */
  override fun getDataSourcesImpl(projectId: String): List<LocalDataSource> = withTransport { transport ->
    val instances = SQLAdmin.Builder(transport, GsonFactory.getDefaultInstance(), HttpCredentialsAdapter(credentials()))
      .setRootUrl(customUrl ?: SQLAdmin.DEFAULT_ROOT_URL)
      .build().instances().list(projectId).execute().items.orEmpty()
    // Only the address typed PRIMARY is used as the host.
    instances.mapNotNull { instance ->
      val ip = instance.ipAddresses?.firstOrNull { it.type == "PRIMARY" }?.ipAddress
      // A missing databaseVersion becomes "", which matches no prefix, so the instance is dropped.
      val version = instance.databaseVersion.orEmpty()
      val url = when {
        version.startsWith("MYSQL") -> "jdbc:mysql://$ip:3306/"
        version.startsWith("POSTGRES") -> "jdbc:postgresql://$ip:5432/"
        version.startsWith("SQLSERVER") -> "jdbc:sqlserver://$ip:1433"
        else -> return@mapNotNull null
      }
      LocalDataSource(instance.name, url)
    }
  }
}
