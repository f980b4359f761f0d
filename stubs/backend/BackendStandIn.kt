// Stand-in for the app's REST backend (the `controller` API, notes/hosts.md 1.3), for runs and tests on this
// machine: the JDK's HttpServer on 127.0.0.1, all state in memory, JSON through Gson. Its GET v1/settings names
// an MQTT broker (Moquette) that it starts itself on 127.0.0.1 at a free port. Bearer calls need an access
// token it handed out. Google login takes the sign-in stand-in's ID token, "stand-in-google:<email>". Account
// state changes only through the purchases the app posts; every POST/PUT/DELETE is kept in `received`.
// Alone: `BackendStandIn.main(port)`; in tests: `BackendStandIn().start()` ... `stop()`. Point the app at it
// with -Dbackend.url=<baseUrl> and -Dconnectivity.probe=127.0.0.1:<port>.
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.Properties
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class BackendStandIn(private val requestedPort: Int = 0) {
    private class Halt(val code: Int) : Exception()
    private class Reply(val code: Int, val body: Any? = null, val type: String = "application/json")
    private class User(val uuid: String, var email: String, var password: String, var channel: String) {
        val group = uuid()
        var state = "TRIAL"
        val purchases = mutableListOf<Map<String, Any?>>()
        val inapps = mutableListOf<Map<String, Any?>>()
    }
    private class Session(val user: String, val device: String, val access: String, val refresh: String)

    private val gson = Gson()
    private val broker = Server()
    private lateinit var http: HttpServer
    var mqttPort = 0
        private set
    val port get() = http.address.port
    val baseUrl get() = "http://127.0.0.1:$port/controller/"

    /** Every POST, PUT and DELETE the app made, as "METHOD path body". */
    val received = CopyOnWriteArrayList<String>()

    // HttpServer's one dispatcher thread runs every exchange, so plain maps do.
    private val users = mutableMapOf<String, User>()
    private val devices = mutableMapOf<String, Map<String, Any?>>()
    private val deviceGroup = mutableMapOf<String, String>()
    private val subjects = mutableMapOf<String, MutableMap<String, Any?>>()
    private val subjectGroup = mutableMapOf<String, String>()
    private val images = mutableMapOf<String, Pair<String, ByteArray>>()
    private val codes = mutableMapOf<String, String>()
    private val sessions = mutableMapOf<String, Session>()
    private val refreshes = mutableMapOf<String, Session>()
    private val hotel = mapOf(
        "uuid" to "hotel-1", "name" to "Stand-in Hotel", "city" to "Brno", "country" to "CZ", "createdAt" to 0L,
        "email" to "hotel@example.com", "latitude" to 49.19, "longitude" to 16.61, "radius" to 500,
        "street" to "Main 1", "verified" to true, "zipCode" to "60200"
    )

    fun start(): BackendStandIn {
        mqttPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        broker.startServer(MemoryConfig(Properties().apply { put("host", "127.0.0.1"); put("port", "$mqttPort"); put("immediate_buffer_flush", "true") }))
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0)
        http.createContext("/controller/") { handle(it) }
        http.start()
        return this
    }

    fun stop() {
        http.stop(0)
        broker.stopServer()
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            dispatch(ex)
        } catch (h: Halt) {
            Reply(h.code)
        } catch (e: Exception) {
            Reply(400, mapOf("error" to e.toString()))
        }
        val bytes = when (val b = reply.body) {
            null -> ByteArray(0)
            is ByteArray -> b
            else -> gson.toJson(b).toByteArray()
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(ex: HttpExchange): Reply {
        val method = ex.requestMethod
        val path = ex.requestURI.path.removePrefix("/controller/").trimEnd('/')
        val seg = path.split('/')
        val raw = ex.requestBody.readBytes()
        val multipart = ex.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("multipart/")
        if (method != "GET") received += "$method $path ${if (multipart) "<${raw.size} bytes>" else String(raw)}"
        val json by lazy { JsonParser.parseString(String(raw)).asJsonObject }
        fun str(key: String) = json.get(key)?.takeUnless { it.isJsonNull }?.asString
        fun on(m: String, pattern: String) = m == method && pattern.split('/').let { p ->
            p.size == seg.size && p.indices.all { p[it] == "*" || p[it] == seg[it] }
        }
        fun signedIn() = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { sessions[it] }
        fun session() = signedIn() ?: throw Halt(401)
        fun user() = users[session().user] ?: throw Halt(404)
        fun member(group: String?) = session().also { if (group == null || deviceGroup[it.device] != group) throw Halt(403) }
        fun subject(id: String) = (subjects[id] ?: throw Halt(404)).also { member(subjectGroup[id]) }
        fun byEmail(email: String?) = users.values.firstOrNull { it.email.equals(email, true) }
        fun purchase(list: MutableList<Map<String, Any?>>): Reply {
            val u = user()
            val product = runCatching {
                JsonParser.parseString(str("purchaseToken")).asJsonObject
                    .let { (it["productId"] ?: it["productIds"]?.asJsonArray?.get(0))?.asString }
            }.getOrNull()
            list += mapOf("id" to list.size + 1L, "productId" to product, "savedAt" to System.currentTimeMillis(),
                "valid" to true, "verified" to true, "platform" to "PLATFORM_ANDROID")
            u.state = "PREMIUM"
            return Reply(200)
        }

        return when {
            on("POST", "v1/refresh_token") -> {
                val old = refreshes.remove(str("refreshToken")) ?: throw Halt(401)
                sessions.remove(old.access)
                Reply(200, tokenJson(signIn(users[old.user] ?: throw Halt(404), old.device)))
            }
            on("POST", "v1/devices") -> {
                val uuid = uuid()
                devices[uuid] = mapOf("uuid" to uuid, "deviceType" to str("deviceType"), "name" to str("name"),
                    "platformResponseDTO" to mapOf("apiKey" to "stand-in", "name" to "android"),
                    "capabilities" to (str("capabilities") ?: "{}"))
                Reply(200, devices[uuid])
            }
            on("DELETE", "v1/devices/*/*") -> {
                deviceGroup.remove(seg[2], seg[3])
                Reply(200)
            }
            on("GET", "v1/groups/*/devices") -> {
                member(seg[2])
                Reply(200, mapOf("devices" to deviceGroup.filterValues { it == seg[2] }.keys.mapNotNull { devices[it] }))
            }
            on("GET", "v1/settings") -> Reply(200, mapOf(
                "mqttServer" to mapOf("hostname" to "127.0.0.1", "port" to mqttPort, "user" to "", "password" to ""),
                "stunServers" to emptyList<Any>(), "turnServers" to emptyList<Any>()
            ))
            on("POST", "v1/pairing_codes/generate") -> {
                val device = str("deviceUUID")!!
                val group = str("groupUUID") ?: deviceGroup[device]
                val u = users.values.firstOrNull { it.group == group }
                    ?: User(uuid(), "${uuid()}@anonymous-user.anonymous", "password", "ANONYMOUS").also { users[it.uuid] = it }
                val code = generateSequence { (100000..999999).random().toString() }.first { it !in codes }
                codes[code] = u.uuid
                Reply(200, mapOf("code" to code, "user" to userJson(u, signIn(u, device))))
            }
            on("POST", "v1/pairing_codes/consume") -> {
                val u = codes[str("code")]?.let { users[it] } ?: throw Halt(404)
                Reply(200, mapOf("code" to str("code"), "user" to userJson(u, signIn(u, str("deviceUUID")!!))))
            }
            on("DELETE", "v1/pairing_codes") -> {
                session()
                codes.remove(ex.requestURI.query.orEmpty().substringAfter("pairingCode="))
                Reply(200)
            }
            on("POST", "v1/users/login") -> {
                val u = byEmail(str("username"))?.takeIf { it.password == str("password") } ?: throw Halt(401)
                Reply(200, userJson(u, signIn(u, str("deviceUUID")!!)))
            }
            on("POST", "v1/users/login/google") -> {
                val email = str("token")?.takeIf { it.startsWith("stand-in-google:") }?.substringAfter(':') ?: throw Halt(401)
                val u = byEmail(email) ?: User(uuid(), email, uuid(), "GOOGLE").also { users[it.uuid] = it }
                Reply(200, userJson(u, signIn(u, str("deviceUUID")!!)))
            }
            // A trial registration from a device with no account registers one, as register/free does.
            on("POST", "v1/users/register/free") || on("PUT", "v1/users/register_trial/free") && signedIn() == null -> {
                if (byEmail(str("username")) != null) throw Halt(409)
                val anonymous = json.get("isMocAnonymousUser")?.asBoolean == true
                val u = User(uuid(), str("username")!!, str("password")!!, if (anonymous) "ANONYMOUS" else "UNKNOWN")
                users[u.uuid] = u
                Reply(200, userJson(u, signIn(u, str("deviceUUID")!!)))
            }
            on("PUT", "v1/users/register_trial/free") || on("PUT", "v1/users/upgrade_anonymous") -> {
                val u = user()
                if (byEmail(str("username")).let { it != null && it !== u }) throw Halt(409)
                u.email = str("username")!!
                u.password = str("password")!!
                if (seg[2] == "upgrade_anonymous") u.channel = "UNKNOWN"
                Reply(200, userJson(u, session()))
            }
            on("PUT", "v1/users/change_password") -> {
                val u = user()
                if (u.password != str("oldPassword")) throw Halt(400)
                u.password = str("newPassword")!!
                Reply(200)
            }
            on("POST", "v1/users/reset_password") -> Reply(200)
            on("GET", "v1/users/user") -> Reply(200, userJson(user(), session()))
            on("DELETE", "v1/users/user") -> {
                users.remove(user().uuid)
                Reply(200)
            }
            on("POST", "v1/groups/*/subjects") -> {
                member(seg[2])
                val uuid = uuid()
                subjects[uuid] = mutableMapOf("uuid" to uuid, "name" to str("name"), "avatarType" to (str("avatarType") ?: "DEFAULT_1"))
                subjectGroup[uuid] = seg[2]
                Reply(200, subjects[uuid])
            }
            on("GET", "v1/groups/*/subjects") -> {
                member(seg[2])
                Reply(200, subjectGroup.filterValues { it == seg[2] }.keys.map { subjects[it] })
            }
            on("PUT", "v1/subjects/*") -> {
                val s = subject(seg[2])
                s["name"] = str("name")
                s["avatarType"] = str("avatarType") ?: s["avatarType"]
                Reply(200, s)
            }
            on("DELETE", "v1/subjects/*") -> {
                subject(seg[2])
                subjects.remove(seg[2])
                subjectGroup.remove(seg[2])
                Reply(200)
            }
            on("GET", "v1/subject/*/snapshot") -> {
                subject(seg[2])
                val image = images[seg[2]] ?: throw Halt(404)
                Reply(200, mapOf("contentType" to image.first, "url" to "${baseUrl}v1/images/${seg[2]}"))
            }
            on("POST", "v1/images/*") -> {
                subject(seg[2])
                images[seg[2]] = filePart(ex.requestHeaders.getFirst("Content-Type"), raw)
                Reply(200)
            }
            on("GET", "v1/images/*") -> {
                subject(seg[2])
                val image = images[seg[2]] ?: throw Halt(404)
                Reply(200, image.second, image.first)
            }
            on("GET", "v1/hotel") -> {
                user()
                Reply(200, hotel)
            }
            on("POST", "v1/users/purchase") -> purchase(user().purchases)
            on("POST", "v1/purchase/in_app") -> purchase(user().inapps)
            on("PUT", "v1/users/purchase/verify") -> {
                user()
                Reply(200)
            }
            on("POST", "v1/purchase/promotional/hotel") -> {
                val u = user()
                if (str("hotelUuid") == hotel["uuid"]) u.state = "PREMIUM"
                Reply(200, mapOf("accountStateEnum" to if (str("hotelUuid") == hotel["uuid"]) u.state else "PREMIUM_EXPIRED"))
            }
            on("POST", "v1/feedback") || on("POST", "v1/hotel/feedback") || on("POST", "v1/notifications/*") ||
                on("POST", "v1/notifications/subject_unsubscribe/*") || on("PUT", "v1/notifications/update") -> {
                session()
                Reply(200)
            }
            else -> Reply(404)
        }
    }

    /** Opens a session for [device] on [u]'s account, which puts the device in the account's group. */
    private fun signIn(u: User, device: String): Session {
        deviceGroup[device] = u.group
        return Session(u.uuid, device, "at-${uuid()}", "rt-${uuid()}").also {
            sessions[it.access] = it
            refreshes[it.refresh] = it
        }
    }

    private fun tokenJson(s: Session) =
        mapOf("accessToken" to s.access, "refreshToken" to s.refresh, "tokenType" to "Bearer")

    private fun userJson(u: User, s: Session) = mapOf(
        "accountState" to u.state, "signupChannel" to u.channel, "email" to u.email, "features" to emptyList<Any>(),
        "groupUUID" to u.group, "purchase" to mapOf("count" to u.purchases.size, "list" to u.purchases),
        "inapp" to mapOf("count" to u.inapps.size, "list" to u.inapps), "token" to tokenJson(s),
        "appUserUUID" to u.uuid
    )

    /** The one file part of a multipart/form-data body: its content type and bytes. */
    private fun filePart(contentType: String, raw: ByteArray): Pair<String, ByteArray> {
        val boundary = "--" + contentType.substringAfter("boundary=").trim('"')
        val text = String(raw, Charsets.ISO_8859_1)
        val head = text.indexOf(boundary)
        val start = text.indexOf("\r\n\r\n", head) + 4
        val type = Regex("(?i)content-type: *([^\r\n]+)").find(text.substring(head, start))?.groupValues?.get(1)
        return (type ?: "application/octet-stream") to raw.copyOfRange(start, text.indexOf("\r\n$boundary", start))
    }

    companion object {
        private fun uuid() = UUID.randomUUID().toString()

        @JvmStatic
        fun main(args: Array<String>) {
            val backend = BackendStandIn(args.firstOrNull()?.toInt() ?: 8080).start()
            println("Backend stand-in at ${backend.baseUrl}, MQTT broker at tcp://127.0.0.1:${backend.mqttPort}")
            println("Run the app with -Dbackend.url=${backend.baseUrl} -Dconnectivity.probe=127.0.0.1:${backend.port}")
        }
    }
}
