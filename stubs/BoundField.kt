// Stand-in for the big-data-tools plugin's plain settings fields, each bound to one property.
package com.intellij.bigdatatools.coreUi.fields

import com.intellij.bigdatatools.coreUi.settings.ModificationKey
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JTextField
import kotlin.reflect.KMutableProperty1

class BoundField<D, T>(label: String,
                       private val prop: KMutableProperty1<D, T>,
                       conn: D,
                       private val field: JComponent,
                       private val read: () -> T,
                       write: (T) -> Unit) : WrappedComponent<D>(ModificationKey(label)) {
  init {
    write(prop.get(conn))
  }

  override fun getComponent() = field

  // null and "" are alike: a text field can't tell them apart
  override fun isModified(conn: D) = "${prop.get(conn) ?: ""}" != "${read() ?: ""}"

  override fun apply(conn: D) = prop.set(conn, read())
}

@Suppress("UNCHECKED_CAST")
fun <D, T : String?> textField(label: String, prop: KMutableProperty1<D, T>, conn: D, field: JTextField = JTextField()) =
  BoundField(label, prop, conn, field, { field.text as T }, { field.text = it })

@Suppress("UNCHECKED_CAST")
fun <D, T> comboBox(label: String, prop: KMutableProperty1<D, T>, conn: D, values: Array<T>) =
  JComboBox(values).let { box -> BoundField(label, prop, conn, box, { box.selectedItem as T }, { box.selectedItem = it }) }
