// Stand-in for the host IDE's Kotlin UI DSL: rows in a GridBagLayout panel that predicates show, hide, enable.
package com.intellij.ui.dsl.builder

import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

enum class AlignX { FILL }

class ComponentPredicate(initial: Boolean) {
  private val listeners = mutableListOf<(Boolean) -> Unit>()
  var value = initial
    set(v) {
      field = v
      listeners.forEach { it(v) }
    }

  /**
   * Unlike the platform's ComponentPredicate, which tells listeners only of later changes, this
   * calls each new listener at once with the current value, so visibleIf and enabledIf set the
   * starting state.
   */
  fun addListener(listener: (Boolean) -> Unit) {
    listeners += listener
    listener(value)
  }
}

fun panel(init: Panel.() -> Unit): JPanel = Panel().apply(init).component

class Panel {
  val component = JPanel(GridBagLayout())
  private var rows = 0

  fun row(label: JComponent? = null, init: Row.() -> Unit): Row = Row(component, rows++).apply {
    label?.let { cell(it) }
    init()
  }

  fun collapsibleGroup(title: String, init: Panel.() -> Unit) {
    val group = Panel().apply(init).component
    // A ticked check box stands in for the platform's collapsible title row.
    val header = JCheckBox(title, true).apply { addActionListener { group.isVisible = isSelected } }
    row { cell(header) }
    row { cell(group).set { gridwidth = GridBagConstraints.REMAINDER; fill = GridBagConstraints.HORIZONTAL } }
  }
}

class Row internal constructor(private val parent: JPanel, private val y: Int) {
  private val components = mutableListOf<JComponent>()
  private var x = 0

  fun cell() {
    x++
  }

  fun <T : JComponent> cell(component: T): Cell<T> {
    components += component
    val constraints = GridBagConstraints().apply { gridx = x++; gridy = y; anchor = GridBagConstraints.WEST; insets = Insets(2, 2, 2, 2) }
    parent.add(component, constraints)
    return Cell(component, constraints)
  }

  fun visibleIf(predicate: ComponentPredicate): Row = apply { predicate.addListener { v -> components.forEach { it.isVisible = v } } }
}

class Cell<T : JComponent> internal constructor(val component: T, private val constraints: GridBagConstraints) {
  internal fun set(change: GridBagConstraints.() -> Unit) = apply {
    constraints.change()
    (component.parent.layout as GridBagLayout).setConstraints(component, constraints)
  }

  fun align(align: AlignX) = set { fill = GridBagConstraints.HORIZONTAL }

  fun resizableColumn() = set { weightx = 1.0 }

  fun enabledIf(predicate: ComponentPredicate) = apply { predicate.addListener { component.isEnabled = it } }

  fun onChanged(listener: (T) -> Unit) = apply {
    (component as JTextComponent).document.addDocumentListener(object : DocumentListener {
      override fun insertUpdate(e: DocumentEvent) = listener(component)
      override fun removeUpdate(e: DocumentEvent) = listener(component)
      override fun changedUpdate(e: DocumentEvent) = listener(component)
    })
  }
}
