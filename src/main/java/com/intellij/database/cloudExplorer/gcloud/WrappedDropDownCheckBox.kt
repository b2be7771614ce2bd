/*
 * Binds a string-set property of connection settings to a multi-select tree combo box. The initial
 * settings object seeds the selection at construction and again whenever the item list is
 * replaced. apply writes the chosen set back to a connection, and isModified compares that set
 * with the stored one.
 */
package com.intellij.database.cloudExplorer.gcloud

import com.intellij.bigdatatools.coreUi.fields.WrappedComboBox
import com.intellij.bigdatatools.coreUi.settings.ModificationKey
import com.intellij.bigdatatools.coreUi.settings.connections.ConnectionData
import com.intellij.database.cloudExplorer.ComboBoxTree
import javax.swing.JComponent
import kotlin.reflect.KMutableProperty1

class WrappedDropDownCheckBox<D : ConnectionData>(private val prop: KMutableProperty1<D, Set<String>>,
                                                  key: ModificationKey,
                                                  private val initSettings: D,
                                                  private val defaultValue: String? = null,
                                                  private val comboBox: ComboBoxTree<String>) : WrappedComboBox<D, String>(key) {
  init {
    val value = prop.get(initSettings)
    // Each item maps to an empty child list, so the tree has no nested entries.
    comboBox.items = value.associate {
      it to listOf()
    }
    comboBox.selectedItems = value
  }

  override fun getValue(): String? = defaultValue

  val selectedItem: String?
    get() = comboBox.selectedItems.firstOrNull()

  override fun getComponent(): JComponent = comboBox.comboBox

  override fun apply(conn: D) = prop.set(conn, comboBox.selectedItems.toSet())

  /**
   * Set equality is used, so neither order nor duplicates in the selection count as a change.
   */
  override fun isModified(conn: D) = (prop.get(conn) != comboBox.selectedItems.toSet())

  override fun setItems(items: Array<String>) {
    // The selection is rebuilt from initSettings, so choices made in the box before the refresh
    // are replaced by the initial set.
    val prevSelection = prop.get(initSettings)
    comboBox.items = items.associate { it to listOf() }
    comboBox.selectedItems = prevSelection
  }

  override fun selectItem(item: String) {
    // An empty item leaves the selection as it is; any other item replaces the whole selection
    // with just that item.
    if (item.isEmpty()) return
    comboBox.selectedItems = setOf(item)
  }
}
