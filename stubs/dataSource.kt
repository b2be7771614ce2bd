// Stand-in for the host database plugin's data source and the cloud info stored on it.
package com.intellij.database.dataSource

class LocalDataSource(var name: String, var url: String) {
  var cloudInfo: CloudDataSourceInfo? = null
}

data class CloudDataSourceInfo(val connectionId: String, val projectId: String) {
  companion object {
    fun saveCloudInfo(dataSource: LocalDataSource, info: CloudDataSourceInfo) {
      dataSource.cloudInfo = info
    }
  }
}
