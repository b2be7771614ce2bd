// Stand-in for the host IDE's Disposer: disposing one disposes its children first.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.IdentityHashMap

object Disposer {
  private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()

  fun register(parent: Disposable, child: Disposable) {
    synchronized(children) { children.getOrPut(parent) { mutableListOf() } += child }
  }

  fun dispose(disposable: Disposable) {
    synchronized(children) { children.remove(disposable) }?.reversed()?.forEach(::dispose)
    disposable.dispose()
  }
}
