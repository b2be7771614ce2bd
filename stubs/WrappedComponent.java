// Stand-in for the big-data-tools plugin's WrappedComponent: a labelled settings field.
package com.intellij.bigdatatools.coreUi.fields;

import com.intellij.bigdatatools.coreUi.settings.ModificationKey;
import javax.swing.JComponent;
import javax.swing.JLabel;

public abstract class WrappedComponent<D> {
  private final JLabel label;

  protected WrappedComponent(ModificationKey key) {
    label = new JLabel(key.getText());
  }

  public abstract JComponent getComponent();

  public JLabel getLabelComponent() {
    return label;
  }

  public abstract boolean isModified(D conn);

  public abstract void apply(D conn);
}
