// Stand-in for the big-data-tools plugin's row helper for a wrapped field.
package com.intellij.bigdatatools.coreUi.ui

import com.intellij.bigdatatools.coreUi.fields.WrappedComponent
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row

fun Panel.row(field: WrappedComponent<*>): Row = row(field.labelComponent) { cell(field.component).align(AlignX.FILL) }
