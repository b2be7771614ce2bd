// Stand-in for the big-data-tools plugin's ModificationKey.
package com.intellij.bigdatatools.coreUi.settings

class ModificationKey(val text: String)
