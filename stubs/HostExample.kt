// The example start, doing the host IDE's part: `edit|test|sources FILE` on a connection kept in an XML file.
package standin

import com.intellij.database.cloudExplorer.CloudDataSourceProvider
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.jdom.Element
import org.jdom.input.SAXBuilder
import org.jdom.output.XMLOutputter
import java.io.File
import javax.swing.JOptionPane
import javax.swing.SwingUtilities
import kotlin.system.exitProcess

fun main(args: Array<String>) {
  val (job, path) = args
  val file = File(path)
  val provider = CloudDataSourceProvider.providers().single()
  val data = provider.createConnectionData().apply { if (file.exists()) load(SAXBuilder().build(file).rootElement) }
  val project = object : Project {}
  val scope = CoroutineScope(Dispatchers.Default)
  when (job) {
    "edit" -> SwingUtilities.invokeAndWait {
      val ui = provider.createUI(project, data, object : Disposable { override fun dispose() {} }, scope)
      if (JOptionPane.showConfirmDialog(null, ui.component, provider.displayName, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
        if (ui.isModified(data)) ui.saveFields(data)
        file.writeText(XMLOutputter().outputString(data.save(Element("connection"))))
      }
    }
    "test" -> println(provider.createDataSourceProvider(data, scope) {}.testConnection(project))
    "sources" -> runBlocking {
      val sources = provider.createDataSourceProvider(data, scope) { println("error: ${it.message}") }
      for (it in sources.getDataSources(project)) println("${it.name} ${it.url} ${it.cloudInfo?.connectionId} ${it.cloudInfo?.projectId}")
      Disposer.dispose(sources)
    }
  }
  exitProcess(0)
}
