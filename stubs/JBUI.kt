// Stand-in for the host IDE's JBUI, without scaling.
package com.intellij.util.ui

import java.awt.Dimension
import javax.swing.border.Border
import javax.swing.border.EmptyBorder

object JBUI {
  fun size(width: Int, height: Int) = Dimension(width, height)

  object Borders {
    fun empty(vertical: Int, horizontal: Int): Border = EmptyBorder(vertical, horizontal, vertical, horizontal)
  }
}
