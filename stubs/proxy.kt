// Stand-in for the big-data-tools plugin's proxy choices.
package com.intellij.bigdatatools.coreUi.connection

enum class ProxyEnableType { DISABLED, CUSTOM }

enum class ProxyType { HTTP }
