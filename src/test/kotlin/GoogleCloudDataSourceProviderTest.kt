/*
 * Drives the Google Cloud provider end to end through the host's provider registry. It covers
 * connection defaults and XML persistence, the settings form's change tracking and project picker,
 * and, against a local GoogleStandInServer loaded from a JSON data file, connection testing,
 * listing, error reporting, cancellation, disposal and project loading. Each test builds its own
 * connection data from the registered provider.
 */
import com.intellij.bigdatatools.coreUi.connection.ProxyEnableType
import com.intellij.database.cloudExplorer.CloudConnectionData
import com.intellij.database.cloudExplorer.CloudDataSourceProvider
import com.intellij.database.cloudExplorer.CloudDataSourceProviderException
import com.intellij.database.cloudExplorer.ComboBoxTree
import com.intellij.database.cloudExplorer.gcloud.GCloudDataSourceProvider
import com.intellij.database.cloudExplorer.gcloud.GCloudConnectionUI
import com.intellij.database.cloudExplorer.gcloud.GoogleCloudConnectionData
import com.intellij.database.cloudExplorer.gcloud.WrappedDropDownCheckBox
import com.intellij.database.dataSource.CloudDataSourceInfo
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.google.gson.JsonParser
import com.jetbrains.bigdatatools.gcloud.auth.GcloudAuthFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.toList
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import org.jdom.Element
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.lang.reflect.Proxy
import javax.swing.JButton
import javax.swing.JTextField
import javax.swing.SwingUtilities
import standin.GoogleStandInServer

class GoogleCloudDataSourceProviderTest {
  private val project = object : Project {}
  private val disposable = object : Disposable { override fun dispose() {} }
  private val scope = CoroutineScope(Dispatchers.Default)
  /**
   * single fails unless exactly one registered provider has this display name.
   */
  private val provider = CloudDataSourceProvider.providers().single { it.displayName == "Google Cloud" }

  private fun newConnection() = provider.createConnectionData() as GoogleCloudConnectionData

  private fun createUI(data: GoogleCloudConnectionData) = provider.createUI(project, data, disposable, scope) as GCloudConnectionUI

  @Test
  fun `the host finds the provider and it makes new connections`() {
    // A new connection starts with the default name and the credentials-file auth type, and each
    // connection gets a fresh id.
    val data = newConnection()
    assertEquals("MyGCloud", data.name)
    assertEquals(GcloudAuthFactory.JSON_KEY, data.authType)
    assertNotEquals(data.id, newConnection().id)
  }

  @Test
  fun `save then load and copy keep the configuration`() {
    val data = newConnection().apply {
      name = "Sales"
      comment = "note"
      googleProjectIds = setOf("a", "b")
      proxyEnableType = ProxyEnableType.CUSTOM
      proxyHost = "proxy.local"
      proxyPort = 3128
      proxyAuthEnabled = true
      customUrl = "http://127.0.0.1:9/"
    }
    // The loaded connection keeps the saved id rather than its own fresh one.
    val loaded = newConnection().load(data.save(Element("connection")))
    assertEquals(data.id, loaded.id)
    assertTrue(loaded.equalsConfiguration(data))
    assertTrue(data.copy().equalsConfiguration(data))
  }

  @Test
  fun `saving the form bumps the version only when a field changed`() {
    val data = newConnection()
    val ui = createUI(data)
    // An untouched form is not modified, so saving it leaves the version at 0. After one field
    // changes, the form is modified, and saving stores the value and bumps the version to 1.
    assertFalse(ui.isModified(data))
    ui.saveFields(data)
    assertEquals(0, data.modificationVersion())

    (ui.settingsCustomizer.urlField.component as JTextField).text = "http://127.0.0.1:9/"
    assertTrue(ui.isModified(data))
    ui.saveFields(data)
    assertEquals(1, data.modificationVersion())
    assertEquals("http://127.0.0.1:9/", data.customUrl)

    // A dynamic proxy that answers every call with null makes a CloudConnectionData of another
    // kind, which the form must reject.
    val other = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CloudConnectionData::class.java)) { _, _, _ -> null } as CloudConnectionData
    assertThrows<IllegalArgumentException> { ui.isModified(other) }
  }

  @Test
  fun `the picker keeps the stored projects and selects the credentials file's project`(@TempDir dir: File) {
    // The credentials file names project c, which is offered to the picker below.
    val credentials = File(dir, "key.json").apply { writeText("""{"type": "authorized_user", "project_id": "c"}""") }
    val saved = newConnection().apply {
      jsonLocation = File(dir, "old.json").path
      googleProjectIds = setOf("a", "b")
    }.save(Element("connection"))
    val data = newConnection().load(saved) as GoogleCloudConnectionData
    val customizer = createUI(data).settingsCustomizer
    @Suppress("UNCHECKED_CAST")
    val picker = customizer.gCloudUiComponents.googleProject as WrappedDropDownCheckBox<GoogleCloudConnectionData>
    // Two stored ids show as a count on the picker's button.
    assertEquals("2 projects selected", (picker.component as JButton).text)

    // Offering a superset of the stored ids keeps a and b selected, so the picker still matches
    // the data.
    picker.setItems(arrayOf("a", "b", "c"))
    assertFalse(picker.isModified(data))

    // The path is typed on the Swing thread and the test waits for it, so whatever that change
    // triggers has run before the check.
    SwingUtilities.invokeAndWait { (customizer.credentialFileChooser.component as JTextField).text = credentials.path }
    assertEquals("c", picker.selectedItem)
  }

  @Test
  fun `test connection, data sources and project loading reach the Google stand-in server`(@TempDir dir: File) {
    val server = GoogleStandInServer.start(JsonParser.parseString(File("stubs/google-data.json").readText()).asJsonObject)
    val url = "http://127.0.0.1:${server.address.port}/"
    // The token_uri points at the server's /token, so the auth library fetches its access tokens
    // there.
    val key = """{"type": "authorized_user", "client_id": "c", "client_secret": "s", "refresh_token": "r", "token_uri": "${url}token"}"""
    val data = newConnection().apply {
      jsonLocation = File(dir, "key.json").apply { writeText(key) }.path
      customUrl = url
      // The server lists only alpha and beta (see the last check), so gamma fails in every
      // service.
      googleProjectIds = setOf("alpha", "beta", "gamma")
    }
    val errors = mutableListOf<Exception>()
    // Several producers call the collector from IO threads, hence the lock around the list.
    val sources = provider.createDataSourceProvider(data, scope) { synchronized(errors) { errors += it } } as GCloudDataSourceProvider
    assertEquals("Connected to 2 of 3 projects", sources.testConnection(project))
    // The copy routes everything through the server as an HTTP proxy while customUrl names port 1,
    // so the same result shows that requests took the proxy route.
    val proxied = (data.copy() as GoogleCloudConnectionData).apply {
      proxyEnableType = ProxyEnableType.CUSTOM
      proxyHost = "127.0.0.1"
      proxyPort = server.address.port
      customUrl = "http://127.0.0.1:1/"
    }
    assertEquals("Connected to 2 of 3 projects", provider.createDataSourceProvider(proxied, scope) {}.testConnection(project))

    // This changes the ids after the provider was made, which counts because listing reads them
    // when it runs.
    data.googleProjectIds = setOf("alpha", "gamma")
    val listed = runBlocking { sources.getDataSources(project).toList() }
    // The expected order is BigQuery's entry, then Cloud SQL's, then Spanner's two databases;
    // gamma adds none.
    assertEquals(listOf("alpha", "orders jdbc:postgresql://10.0.0.5:5432/", "stock jdbc:cloudspanner:/projects/alpha/instances/main/databases/stock",
                        "ledger jdbc:cloudspanner:/projects/alpha/instances/main/databases/ledger"),
                 listed.map { if (it.name == "alpha") it.name else "${it.name} ${it.url}" })
    assertTrue(listed.all { it.cloudInfo == CloudDataSourceInfo(data.id, "alpha") })
    // Takes one Spanner database, cancels the channel and waits for the producer. The cancellation
    // is rethrown rather than collected, so it adds no error to the gamma failures checked next.
    runBlocking { sources.mySpannerProvider.getDataSources(project).run { receive(); cancel(); (this as Job).join() } }
    assertEquals(List(3) { "gamma" }, errors.map { (it as CloudDataSourceProviderException).projectId })
    assertFalse(sources.hasNewDataSources())
    data.modify()
    assertTrue(sources.hasNewDataSources())
    // Disposing the combined provider must cancel all three service scopes.
    Disposer.dispose(sources)
    assertFalse(listOf(sources.myBigQueryProvider, sources.mySqlProvider, sources.mySpannerProvider).any { it.scope.isActive })

    val settings = createUI(data).settingsCustomizer.gCloudUiComponents
    // join waits for the IO request, and the empty invokeAndWait then lets the queued picker
    // update run before the check.
    runBlocking { settings.loadGoogleProjects(scope).join() }
    SwingUtilities.invokeAndWait {}
    // The picker's items sit in a private comboBox field, read by reflection.
    val picker = WrappedDropDownCheckBox::class.java.getDeclaredField("comboBox").apply { isAccessible = true }.get(settings.googleProject)
    assertEquals(setOf("alpha", "beta"), (picker as ComboBoxTree<*>).items.keys)
    server.stop(0)
  }
}
