// The Google stand-in server, not Google's code: answers this module's REST calls on 127.0.0.1 from a JSON data file.
package standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.UUID

object GoogleStandInServer {
  fun start(data: JsonObject, port: Int = 0): HttpServer {
    val projects = data["projects"].asJsonObject
    val tokens = mutableSetOf<String>()
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    server.createContext("/") { exchange ->
      val path = exchange.requestURI.path.trim('/').split('/')
      // Routing here uses path segments only, ignoring the HTTP method and query string. So unlike
      // Google's list APIs, this stub never pages results: each list comes back whole.
      val (code, answer) = when {
        // Unlike Google's OAuth token endpoint, this stub issues a new bearer token for any
        // request to /token, without checking the client id, secret or refresh token.
        path == listOf("token") -> 200 to mapOf("access_token" to UUID.randomUUID().toString().also { synchronized(tokens) { tokens += it } },
                                                "token_type" to "Bearer", "expires_in" to 3600)
        synchronized(tokens) { exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") !in tokens } ->
          error(401, "Request is missing valid authentication credentials.", "UNAUTHENTICATED")
        path == listOf("v1", "projects") -> 200 to mapOf("projects" to projects.keySet().map { mapOf("projectId" to it) })
        else -> answer(projects, path)
      }
      val body = Gson().toJson(answer).toByteArray()
      exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
      exchange.sendResponseHeaders(code, body.size.toLong())
      exchange.responseBody.use { it.write(body) }
    }
    return server.apply { start() }
  }

  private fun error(code: Int, message: String, status: String) =
    code to mapOf("error" to mapOf("code" to code, "message" to message, "status" to status))

  private fun answer(projects: JsonObject, path: List<String>): Pair<Int, Any> {
    val id = path.getOrNull(path.indexOf("projects") + 1)
    val project = projects[id]?.asJsonObject ?: return error(404, "Project $id not found.", "NOT_FOUND")
    val list = { key: String -> project[key]?.asJsonArray ?: JsonArray() }
    return when {
      path[0] == "bigquery" && project.has("datasets") -> 200 to mapOf("datasets" to list("datasets").map { it.asString }.map {
        mapOf("id" to "$id:$it", "datasetReference" to mapOf("projectId" to id, "datasetId" to it))
      })
      path[0] == "bigquery" -> error(400, "The project $id has not enabled BigQuery.", "INVALID_ARGUMENT")
      path[0] == "sql" -> 200 to mapOf("items" to list("sql").map { it.asJsonObject }.map {
        mapOf("name" to it["name"].asString, "databaseVersion" to it["databaseVersion"].asString,
              "ipAddresses" to listOf(mapOf("type" to "PRIMARY", "ipAddress" to it["ip"].asString)))
      })
      path.size == 4 -> 200 to mapOf("instances" to project["spanner"]?.asJsonObject?.keySet().orEmpty().map { mapOf("name" to "projects/$id/instances/$it") })
      else -> {
        val databases = project["spanner"]?.asJsonObject?.get(path[4])?.asJsonArray ?: return error(404, "Instance ${path[4]} not found.", "NOT_FOUND")
        200 to mapOf("databases" to databases.map { mapOf("name" to "projects/$id/instances/${path[4]}/databases/${it.asString}") })
      }
    }
  }

  @JvmStatic
  fun main(args: Array<String>) {
    start(JsonParser.parseString(File(args[0]).readText()).asJsonObject, args[1].toInt())
    println("Google stand-in server on http://127.0.0.1:${args[1]}/")
  }
}
