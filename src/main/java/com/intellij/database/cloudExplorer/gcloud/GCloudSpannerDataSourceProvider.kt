/*
 * Lists Spanner databases over the plain REST API. For each instance of a project it asks for that
 * instance's databases and makes one data source per database, named by the last segment of its
 * resource name. Requests go through the base class's per-call transport, signed with
 * credentials() through HttpCredentialsAdapter, against customUrl or the public Spanner endpoint.
 */
package com.intellij.database.cloudExplorer.gcloud

import com.google.api.client.http.GenericUrl
import com.google.api.client.json.GenericJson
import com.google.api.client.json.gson.GsonFactory
import com.google.auth.http.HttpCredentialsAdapter
import com.intellij.database.dataSource.LocalDataSource
import kotlinx.coroutines.CoroutineScope
import java.util.function.Consumer

/**
 * One data source a Spanner database of each instance of a project, listed through Spanner's REST API.
 */
class GCloudSpannerDataSourceProvider(cs: CoroutineScope,
                                      connectionData: GoogleCloudConnectionData,
                                      errorCollector: Consumer<Exception>) : GCloudDataSourceProviderBase(cs, connectionData, errorCollector) {
  override fun getDataSourcesImpl(projectId: String): List<LocalDataSource> = withTransport { transport ->
    val requests = transport.createRequestFactory(HttpCredentialsAdapter(credentials()))
    val root = (customUrl ?: "https://spanner.googleapis.com").trimEnd('/')

    // the resource names listed under `key` at `path`, such as projects/P/instances/I
    fun names(path: String, key: String): List<String> {
      // Makes one GET per call. A missing key gives an empty list, and each element's name is cast
      // without a check, so a response of another shape throws and fails the whole project.
      val response = requests.buildGetRequest(GenericUrl("$root/v1/$path"))
        .setParser(GsonFactory.getDefaultInstance().createJsonObjectParser())
        .execute().parseAs(GenericJson::class.java)
      return (response[key] as? List<*>).orEmpty().map { (it as Map<*, *>)["name"] as String }
    }

    // Any failing instance request aborts the whole project. Example:
    // projects/alpha/instances/main/databases/stock becomes name stock and URL
    // jdbc:cloudspanner:/projects/alpha/instances/main/databases/stock.
    names("projects/$projectId/instances", "instances").flatMap { instance ->
      names("$instance/databases", "databases").map { LocalDataSource(it.substringAfterLast('/'), "jdbc:cloudspanner:/$it") }
    }
  }
}
