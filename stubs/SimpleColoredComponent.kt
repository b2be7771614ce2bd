// Stand-in for the host IDE's SimpleColoredComponent: a label built by appending.
package com.intellij.ui

import javax.swing.JLabel

class SimpleColoredComponent : JLabel() {
  fun append(fragment: String) {
    text += fragment
  }
}
