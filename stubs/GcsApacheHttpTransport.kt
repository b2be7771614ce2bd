// Stand-in for the big-data-tools plugin's proxied transport: google-http-client's Apache one.
package com.jetbrains.bigdatatools.gcloud.client

import com.google.api.client.http.HttpTransport
import com.google.api.client.http.apache.v2.ApacheHttpTransport
import com.jetbrains.bigdatatools.gcloud.connection.GCloudData
import org.apache.http.HttpHost
import org.apache.http.auth.AuthScope
import org.apache.http.auth.UsernamePasswordCredentials
import org.apache.http.impl.client.BasicCredentialsProvider
import org.apache.http.impl.client.HttpClients

fun GcsApacheHttpTransport(proxy: GCloudData): HttpTransport = ApacheHttpTransport(HttpClients.custom().apply {
  setProxy(HttpHost(proxy.proxyHost, proxy.proxyPort))
  if (proxy.proxyAuthEnabled) setDefaultCredentialsProvider(BasicCredentialsProvider().apply {
    setCredentials(AuthScope(proxy.proxyHost, proxy.proxyPort), UsernamePasswordCredentials(proxy.proxyLogin, proxy.proxyPassword))
  })
}.build())
