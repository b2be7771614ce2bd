// Stand-in for the big-data-tools plugin's HttpProxyPanel: proxy fields shown for CUSTOM.
package com.intellij.bigdatatools.coreUi.settings.defaultui

import com.intellij.bigdatatools.coreUi.connection.ProxyEnableType
import com.intellij.bigdatatools.coreUi.fields.WrappedComponent
import com.intellij.bigdatatools.coreUi.ui.row
import com.intellij.ui.dsl.builder.ComponentPredicate
import com.intellij.ui.dsl.builder.Panel
import javax.swing.JComboBox

object HttpProxyPanel {
  fun setProxyBlock(panel: Panel, enable: WrappedComponent<*>, vararg fields: WrappedComponent<*>) {
    val box = enable.component as JComboBox<*>
    val custom = ComponentPredicate(box.selectedItem == ProxyEnableType.CUSTOM)
    box.addActionListener { custom.value = box.selectedItem == ProxyEnableType.CUSTOM }
    panel.row(enable)
    fields.forEach { panel.row(it).visibleIf(custom) }
  }
}
