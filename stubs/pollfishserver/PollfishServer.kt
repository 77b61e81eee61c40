// Stand-in for the survey service: hands its one survey page to each user who has not finished it.
package pollfishserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

/**
 * Serves the configuration (the survey page and its assets) for requests with [apiKey], the assets,
 * and records the events each user's device reports. Start it, then set the system property
 * "pollfish.server" to [url].
 */
class PollfishServer(private val apiKey: String) {

    /** Events reported per user (request_uuid), e.g. "survey_completed". */
    val events = ConcurrentHashMap<String, MutableList<String>>()

    private val questions = listOf(
        "Do you own any crypto?" to listOf("Yes", "No"),
        "How often do you trade?" to listOf("Daily", "Weekly", "Rarely")
    )
    /** The answer to the first question that screens a user out. */
    private val screenOut = "No"
    private val assets = mapOf("/style.css" to "body{font-family:sans-serif;background:#FFF8E1}")

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start() = apply {
        server.createContext("/v1/configuration") { reply(it, configuration(body(it))) }
        server.createContext("/v1/device/") {
            val user = body(it).optString("request_uuid")
            events.getOrPut(user) { mutableListOf() }.add(it.requestURI.path.substringAfterLast('/'))
            reply(it, 200 to "{}")
        }
        server.createContext("/v1/report") { reply(it, 200 to "{}") }
        server.createContext("/assets/") { reply(it, assets[it.requestURI.path.removePrefix("/assets")]?.let { css -> 200 to css } ?: (404 to "")) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun configuration(request: JSONObject): Pair<Int, String> {
        if (request.optString("api_key") != apiKey) return 401 to ""
        val finished = events[request.optString("request_uuid")].orEmpty()
        if ("survey_completed" in finished || "user_not_eligible" in finished) return 204 to ""
        val assetList = JSONArray()
        assets.keys.forEach { assetList.put(JSONObject().put("cache_path", it).put("url_path", "/assets$it").put("type", 0)) }
        return 200 to JSONObject()
            .put("clear_cache", false)
            .put("content", page())
            .put("assets", assetList)
            .put("video_color", "#FFF8E1")
            .toString()
    }

    private fun page(): String {
        val form = questions.withIndex().joinToString("") { (i, q) ->
            "<p>${q.first}</p>" + q.second.joinToString("") { "<label><input type=radio name=q$i value=$it>$it</label> " }
        }
        return """<html><head><link rel="stylesheet" href="style.css"></head><body>$form
            |<button onclick="finish()">Finish</button> <button onclick="Pollfish.close()">Close</button>
            |<script>function finish(){var a=document.querySelector('input[name=q0]:checked');
            |if(a&&a.value=='$screenOut')Pollfish.userNotEligible();else Pollfish.surveyCompleted();}</script>
            |</body></html>""".trimMargin()
    }

    private fun body(exchange: HttpExchange) =
        JSONObject(exchange.requestBody.use { String(it.readBytes()) }.ifEmpty { "{}" })

    private fun reply(exchange: HttpExchange, answer: Pair<Int, String>) {
        val bytes = answer.second.toByteArray()
        exchange.sendResponseHeaders(answer.first, if (answer.first == 204 || bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
