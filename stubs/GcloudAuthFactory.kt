// Stand-in for the big-data-tools plugin's credentials factory, handing on to Google's auth library.
package com.jetbrains.bigdatatools.gcloud.auth

import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.gax.core.CredentialsProvider
import com.google.api.gax.core.FixedCredentialsProvider
import com.google.auth.oauth2.GoogleCredentials
import com.google.cloud.NoCredentials
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.gcloud.client.GcsApacheHttpTransport
import com.jetbrains.bigdatatools.gcloud.connection.GCloudData
import java.io.FileInputStream

object GcloudAuthFactory {
  const val JSON_KEY = "Credentials file"
  const val DEFAULT_CREDENTIALS = "Application default credentials"
  const val ANONYMOUS = "Anonymous"
  private const val SCOPE = "https://www.googleapis.com/auth/cloud-platform"

  fun createCredentialProvider(project: Project?, data: GCloudData, innerThread: Boolean): CredentialsProvider =
    FixedCredentialsProvider.create(when (data.authType) {
      ANONYMOUS -> NoCredentials.getInstance()
      JSON_KEY -> FileInputStream(data.jsonLocation.orEmpty()).use { json ->
        GoogleCredentials.fromStream(json) { data.proxy?.let(::GcsApacheHttpTransport) ?: NetHttpTransport() }
      }.createScoped(SCOPE)
      else -> GoogleCredentials.getApplicationDefault().createScoped(SCOPE)
    })
}
