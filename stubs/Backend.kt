/*
 * Stand-in for the app's backend, which can't be had here. It serves every path of APIService,
 * APIConfigService and APILogService on 127.0.0.1:8089, the app's backend_url: it registers push
 * tokens with their language, keeps subscriptions, analytics and the log it receives and prints
 * them, serves the config from stubs/config.json, and answers 400 when a request lacks what it
 * needs. The tests and the start command (see README) run it in their own JVM.
 */
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object Backend {
    /** Language of each registered push token. */
    val tokens = ConcurrentHashMap<String, String>()

    /** Token and body of each subscribed user. */
    val subscriptions = ConcurrentHashMap<String, Pair<String, String>>()
    val analytics = CopyOnWriteArrayList<Map<String, String>>()
    val log = CopyOnWriteArrayList<String>()

    private var server: HttpServer? = null

    @Synchronized
    fun start() {
        if (server != null) return
        server = try {
            HttpServer.create(InetSocketAddress("127.0.0.1", 8089), 0)
        } catch (ex: BindException) {
            throw IllegalStateException("port 8089 is taken: is another stand-in running?", ex)
        }
        server!!.createContext("/") { exchange -> exchange.use { handle(it) } }
        server!!.start()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = params(exchange.requestURI.rawQuery)
        val body = exchange.requestBody.readBytes().decodeToString()
        println("backend: ${exchange.requestMethod} $path $query $body")

        val (code, answer) = when (path) {
            "/config" -> 200 to File("stubs/config.json").readText()
            "/push/init" -> keep(query["token"], query["language"]) { token, language ->
                tokens[token] = language
            }
            "/push/subscribe" -> keep(query["token"], query["userUUID"]) { token, user ->
                subscriptions[user] = token to body
            }
            "/analytics" -> params(body).let { args ->
                keep(args["campaignUUID"], args["playerUUID"]) { _, _ -> analytics.add(args) }
            }
            "/log/request", "/log/response" -> keep(path, body) { kind, text ->
                log.add("${kind.substringAfterLast('/')}: $text")
            }
            else -> 404 to ""
        }
        val bytes = answer.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    // Keeps what was sent when both values are there, else refuses the request.
    private fun keep(first: String?, second: String?, store: (String, String) -> Unit) =
        if (first.isNullOrEmpty() || second.isNullOrEmpty()) {
            400 to """{"success":false,"message":"missing value"}"""
        } else {
            store(first, second)
            200 to """{"success":true,"message":"kept"}"""
        }

    private fun params(text: String?): Map<String, String> =
        text.orEmpty().split('&').filter { '=' in it }.associate {
            val (name, value) = it.split('=', limit = 2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
}
