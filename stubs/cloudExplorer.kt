// Stand-in for the host database plugin's cloud explorer API, its ServiceLoader lookup and ComboBoxTree.
package com.intellij.database.cloudExplorer

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.dsl.builder.Panel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import org.jdom.Element
import java.util.ServiceLoader
import java.util.function.Consumer
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JCheckBoxMenuItem
import javax.swing.JComponent
import javax.swing.JPopupMenu

interface CloudConnectionData {
  val id: String
  val cloudProviderId: String
  var comment: String?
  val icon: Icon
  fun load(element: Element): CloudConnectionData
  fun save(element: Element): Element
  fun copy(): CloudConnectionData
  fun equalsConfiguration(other: CloudConnectionData): Boolean
}

interface CloudConnectionUI {
  val component: JComponent
  fun saveFields(connectionData: CloudConnectionData)
  fun isModified(connectionData: CloudConnectionData): Boolean
  fun reset(connectionData: CloudConnectionData)
}

interface CloudDataSourceProvider {
  val displayName: String
  val icon: Icon
  fun createConnectionData(): CloudConnectionData
  fun createDataSourceProvider(connectionData: CloudConnectionData, cs: CoroutineScope, errorCollector: Consumer<Exception>): RemoteDataSourceProvider
  fun createUI(project: Project, connectionData: CloudConnectionData, uiDisposable: Disposable, cs: CoroutineScope): CloudConnectionUI

  companion object {
    fun providers(): List<CloudDataSourceProvider> = ServiceLoader.load(CloudDataSourceProvider::class.java).toList()
  }
}

interface RemoteDataSourceProvider : Disposable {
  fun getDisplayName(): String
  fun getDataSources(project: Project?): ReceiveChannel<LocalDataSource>
  fun testConnection(project: Project?): String = ""
}

class CloudDataSourceProviderException(cause: Exception, val projectId: String) : Exception("$projectId: ${cause.message}", cause)

fun Panel.withTwoColumnLayout(init: Panel.() -> Unit) = init()

/** A button that opens a menu of check boxes. */
class ComboBoxTree<T>(project: Project,
                      var items: Map<T, List<T>>,
                      renderer: (SimpleColoredComponent, Any?) -> Unit,
                      toText: (Any?) -> String,
                      private val selectionText: (Int) -> String,
                      singleSelection: Boolean) {
  val comboBox = JButton(selectionText(0))

  var selectedItems: Set<T> = emptySet()
    set(value) {
      field = value
      comboBox.text = selectionText(value.size)
    }

  init {
    comboBox.addActionListener {
      val menu = JPopupMenu()
      for (item in items.keys) {
        val text = SimpleColoredComponent().also { renderer(it, item) }.text
        menu.add(JCheckBoxMenuItem(text, item in selectedItems).apply {
          addActionListener { selectedItems = if (isSelected) selectedItems + item else selectedItems - item }
        })
      }
      menu.show(comboBox, 0, comboBox.height)
    }
  }
}
