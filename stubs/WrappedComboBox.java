// Stand-in for the big-data-tools plugin's WrappedComboBox: a field with loadable items.
package com.intellij.bigdatatools.coreUi.fields;

import com.intellij.bigdatatools.coreUi.settings.ModificationKey;

public abstract class WrappedComboBox<D, T> extends WrappedComponent<D> {
  protected WrappedComboBox(ModificationKey key) {
    super(key);
  }

  public abstract T getValue();

  public abstract void setItems(T[] items);

  public abstract void selectItem(T item);
}
