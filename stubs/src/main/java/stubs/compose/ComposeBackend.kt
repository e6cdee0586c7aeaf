// Stand-in for the Compose app's back-end (the API host of its JS core, R.raw.bundle: users, parties,
// sync, chat, typing, invites, recent users, history, services, entitlements, issue reports, the app's
// minimum version and the steps a user must take) and for
// its extractor host (extractors.js plus the pages and media it extracts). In memory, on 127.0.0.1;
// party state, chat, typing and invites are relayed to the clients over the WebSocket /v1/ws.
// Entitlements answer unpaid: nothing over HTTP makes a user premium.
package stubs.compose

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoWSD
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

class ComposeBackend(port: Int) : NanoWSD("127.0.0.1", port) {
    class HttpError(val status: Int, message: String) : Exception(message)

    class User(val id: String, var name: String, var avatar: String? = null, var party: String? = null, var fcm: String? = null)

    class Party(val id: String, val shortId: String, var leader: String) {
        var sharedControls = true
        var voice = true
        var video: JsonElement = JsonNull
        var sync: JsonElement = JsonNull
        val members = LinkedHashSet<String>()
        val invites = LinkedHashMap<String, String>() // recipient -> inbox item id
        val chat = ArrayList<JsonObject>()
    }

    private val users = HashMap<String, User>()
    private val parties = HashMap<String, Party>()
    private val recent = HashMap<String, LinkedHashSet<String>>()
    private val history = HashMap<String, ArrayList<JsonObject>>()
    val issues = ArrayList<JsonObject>()
    /** The lowest app version served (the app's `x-app-version`); an older app gets 426. */
    var minimumVersion: String = System.getProperty("stubs.compose.minVersion", "1.0")
    /** Steps a user must take ({title, message, actions: [{title, url}]}), held by user id; GET /v1/users/me hands them on. */
    val requiredActions: MutableMap<String, JsonObject> = ConcurrentHashMap()
    /** Users whose entitlements are paid; only a test may add one, nothing over HTTP does. */
    val premiumUsers: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val sockets = ConcurrentHashMap<String, CopyOnWriteArraySet<Client>>()
    private var counter = 0
    private val lock = Any()

    val base get() = "http://127.0.0.1:$listeningPort"

    fun begin(): ComposeBackend {
        start(0, false) // no read timeout: sockets stay open between pings
        return this
    }

    // --- WebSocket: one per signed-in client, the back-end's push channel ---

    inner class Client(handshake: IHTTPSession, val uid: String) : WebSocket(handshake) {
        override fun onOpen() { sockets.getOrPut(uid) { CopyOnWriteArraySet() }.add(this) }
        override fun onClose(code: WebSocketFrame.CloseCode?, reason: String?, initiatedByRemote: Boolean) { sockets[uid]?.remove(this) }
        override fun onMessage(frame: WebSocketFrame) {}
        override fun onPong(frame: WebSocketFrame) {}
        override fun onException(e: IOException) { sockets[uid]?.remove(this) }
    }

    override fun openWebSocket(handshake: IHTTPSession): WebSocket {
        val token = handshake.parameters["token"]?.firstOrNull() ?: ""
        return Client(handshake, uidOf(token))
    }

    private fun push(uids: Collection<String>, message: JsonObject) {
        val text = message.toString()
        for (uid in uids) for (client in sockets[uid].orEmpty()) {
            try { client.send(text) } catch (e: IOException) { sockets[uid]?.remove(client) }
        }
    }

    // --- HTTP ---

    override fun serveHttp(session: IHTTPSession): Response = try {
        val path = session.uri.trimEnd('/').ifEmpty { "/" }
        // the body is read first, so a keep-alive connection never keeps an unread one
        val body = body(session)
        val version = session.headers["x-app-version"]
        if (path.startsWith("/v1/") && version != null && older(version, minimumVersion)) throw HttpError(426, "Update the app to version $minimumVersion or later.")
        if (path.startsWith("/v1/")) json(200, synchronized(lock) { api(session, path, body) })
        else ExtractorSite.serve(session, path)
    } catch (e: HttpError) {
        json(e.status, buildJsonObject { put("message", e.message) })
    } catch (e: Exception) {
        json(500, buildJsonObject { put("message", e.toString()) })
    }

    private fun json(status: Int, body: JsonElement): Response =
        newFixedLengthResponse(Response.Status.lookup(status) ?: object : Response.IStatus { // 426 is not among NanoHTTPD's
            override fun getDescription() = "$status"
            override fun getRequestStatus() = status
        }, "application/json", body.toString())

    private fun body(session: IHTTPSession): JsonObject {
        val length = session.headers["content-length"]?.toIntOrNull() ?: 0
        if (length <= 0) return JsonObject(emptyMap())
        val bytes = ByteArray(length)
        var read = 0
        while (read < length) {
            val n = session.inputStream.read(bytes, read, length - read)
            if (n < 0) break
            read += n
        }
        return try { Json.parseToJsonElement(bytes.decodeToString(0, read)) as? JsonObject } catch (e: Exception) { null } ?: JsonObject(emptyMap())
    }

    /**
     * The user id: the `user_id`/`sub` of a JWT-shaped Firebase ID token; the part before the dot of
     * the Firebase Auth stand-in's "<uid>.<random>" token; else the token itself (a device id).
     */
    fun uidOf(token: String): String {
        val parts = token.split(".")
        if (parts.size == 3) try {
            val claims = Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1].trimEnd('=')))).jsonObject
            (claims["user_id"] ?: claims["sub"])?.jsonPrimitive?.contentOrNull?.let { return it }
        } catch (e: IllegalArgumentException) {}
        return token.substringBefore('.')
    }

    private fun me(session: IHTTPSession): User {
        val token = session.headers["authorization"]?.removePrefix("Bearer ")?.trim().orEmpty()
        if (token.isEmpty()) throw HttpError(401, "Sign in first.")
        val uid = uidOf(token)
        return users.getOrPut(uid) { User(uid, "Guest " + uid.takeLast(4).uppercase()) }
    }

    private fun api(session: IHTTPSession, path: String, b: JsonObject): JsonElement {
        val method = session.method.name
        val user = me(session)
        val p = path.removePrefix("/v1/").split("/").map { URLDecoder.decode(it, "UTF-8") }
        return when {
            p == listOf("users", "me") && method == "GET" -> JsonObject(userJson(user) + ("required_action" to (requiredActions[user.id] ?: JsonNull)))
            p == listOf("users", "me") && method == "PATCH" -> {
                b.string("name")?.let { if (it.isBlank()) throw HttpError(400, "Your name can't be empty.") else user.name = it.take(40) }
                b.string("avatar")?.let { user.avatar = it }
                b.string("fcm")?.let { user.fcm = it }
                user.party?.let { partyChanged(parties[it]!!) }
                userJson(user)
            }
            p == listOf("users", "me") && method == "DELETE" -> {
                user.party?.let { leave(user, parties[it]!!) }
                users.remove(user.id); recent.remove(user.id); history.remove(user.id)
                recent.values.forEach { it.remove(user.id) }
                JsonObject(emptyMap())
            }
            p == listOf("users", "me", "entitlements") -> {
                val party = session.parameters["party"]?.firstOrNull()?.let { parties[it] }
                buildJsonObject {
                    put("premium_user", user.id in premiumUsers)
                    put("premium_party", party != null && party.leader in premiumUsers)
                }
            }
            p == listOf("users", "me", "recent") -> JsonArray(recent[user.id].orEmpty().reversed().mapNotNull { users[it] }.map { other ->
                val party = user.party?.let { parties[it] }
                buildJsonObject {
                    put("user", userJson(other))
                    put("in_current_party", party != null && other.id in party.members)
                    put("joinable", other.party != null && other.party != user.party)
                    put("invited", party != null && other.id in party.invites)
                    put("invited_me", other.party?.let { parties[it] }?.invites?.containsKey(user.id) == true)
                }
            })
            p.size == 4 && p.take(3) == listOf("users", "me", "recent") && method == "DELETE" -> {
                recent[user.id]?.remove(p[3]); JsonObject(emptyMap())
            }
            p == listOf("users", "me", "inbox") -> {
                val all = parties.values.flatMap { party -> party.invites.map { (to, id) -> inboxItem(id, party.leader, to, party) } }
                buildJsonObject {
                    put("inbox", JsonArray(all.filter { it.string("recipient") == user.id }))
                    put("invited", JsonArray(all.filter { it.string("sender") == user.id }))
                    put("invited_me", JsonArray(all.filter { it.string("recipient") == user.id }))
                }
            }
            p == listOf("users", "me", "history") && method == "GET" -> JsonArray(history[user.id].orEmpty())
            p == listOf("users", "me", "history") && method == "POST" -> {
                val item = b["item"]?.jsonObject ?: throw HttpError(400, "item is missing")
                val url = item.string("url") ?: throw HttpError(400, "url is missing")
                val list = history.getOrPut(user.id) { ArrayList() }
                list.removeAll { it.string("url") == url }
                list.add(0, listItem(item, b["offset"], b["duration"]))
                while (list.size > 50) list.removeAt(list.size - 1)
                JsonArray(list)
            }
            p == listOf("parties") && method == "POST" -> {
                user.party?.let { leave(user, parties[it]!!) }
                val id = "p" + (++counter) + "-" + Integer.toHexString(user.id.hashCode())
                var shortId: String
                do { shortId = (100000 + (Math.random() * 900000).toInt()).toString() } while (parties.values.any { it.shortId == shortId })
                val party = Party(id, shortId, user.id)
                parties[id] = party
                join(user, party)
            }
            p == listOf("services") -> ExtractorSite.services(base)
            p == listOf("issues") && method == "POST" -> {
                if (b.string("comment").isNullOrBlank() && b.string("title").isNullOrBlank()) throw HttpError(400, "Tell us what happened.")
                issues.add(buildJsonObject { b.forEach { (k, v) -> put(k, v) }; put("user", user.id) })
                buildJsonObject { put("id", issues.size.toString()) }
            }
            p.size >= 2 && p[0] == "parties" -> partyCall(session, b, method, user, findParty(p[1]), p.drop(2))
            else -> throw HttpError(404, "No such call: $method $path")
        }
    }

    /** Dotted versions compared number by number (26.2 < 26.10). */
    private fun older(version: String, than: String): Boolean {
        val a = version.split(".").map { it.toIntOrNull() ?: 0 }
        val b = than.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) if (a.getOrElse(i) { 0 } != b.getOrElse(i) { 0 }) return a.getOrElse(i) { 0 } < b.getOrElse(i) { 0 }
        return false
    }

    private fun findParty(idOrShort: String): Party =
        parties[idOrShort] ?: parties.values.firstOrNull { it.shortId == idOrShort } ?: throw HttpError(404, "This party does not exist anymore.")

    private fun member(user: User, party: Party) {
        if (user.id !in party.members) throw HttpError(403, "Join the party first.")
    }

    private fun partyCall(session: IHTTPSession, b: JsonObject, method: String, user: User, party: Party, rest: List<String>): JsonElement = when {
        rest.isEmpty() && method == "GET" -> partyJson(party)
        rest == listOf("join") -> { if (user.party != party.id) user.party?.let { leave(user, parties[it]!!) }; join(user, party) }
        rest == listOf("leave") -> { if (user.id in party.members) leave(user, party); JsonObject(emptyMap()) }
        rest == listOf("settings") -> {
            member(user, party)
            if (party.leader != user.id) throw HttpError(403, "Only the host can change the party settings.")
            b["shared_controls"]?.jsonPrimitive?.booleanOrNull?.let { party.sharedControls = it }
            b["voice"]?.jsonPrimitive?.booleanOrNull?.let { party.voice = it }
            partyChanged(party)
        }
        rest == listOf("sync") -> {
            member(user, party)
            if (!party.sharedControls && party.leader != user.id) throw HttpError(403, "Only the host can control the video in this party.")
            if ("video" in b) party.video = b["video"]!!
            party.sync = if (party.video is JsonNull) JsonNull else b["sync"] ?: JsonNull
            partyChanged(party)
        }
        rest == listOf("chat") && method == "GET" -> { member(user, party); JsonArray(party.chat) }
        rest == listOf("chat") && method == "POST" -> {
            member(user, party)
            val text = b.string("text")?.trim().orEmpty()
            if (text.isEmpty()) throw HttpError(400, "The message is empty.")
            val message = buildJsonObject {
                put("id", "m" + (++counter)); put("type", "text"); put("text", text.take(1000)); put("parent", JsonNull)
                put("user", userJson(user)); put("video", party.video)
            }
            party.chat.add(message)
            push(party.members, buildJsonObject { put("type", "chat"); put("party", party.id); put("message", message) })
            message
        }
        rest == listOf("typing") -> {
            member(user, party)
            push(party.members - user.id, buildJsonObject { put("type", "typing"); put("party", party.id); put("user", userJson(user)) })
            JsonObject(emptyMap())
        }
        rest == listOf("invites") && method == "POST" -> {
            member(user, party)
            val to = b.string("user") ?: throw HttpError(400, "user is missing")
            if (to !in users) throw HttpError(404, "No such user.")
            if (to in party.members) throw HttpError(400, "Already in the party.")
            val id = "i" + (++counter)
            party.invites[to] = id
            val item = inboxItem(id, user.id, to, party)
            push(listOf(to), buildJsonObject { put("type", "invite"); put("item", item) })
            item
        }
        rest.size == 2 && rest[0] == "invites" && method == "DELETE" -> {
            member(user, party)
            if (party.invites.remove(rest[1]) != null) push(listOf(rest[1]), buildJsonObject { put("type", "invites") })
            JsonObject(emptyMap())
        }
        rest == listOf("voice") -> {
            member(user, party)
            if (!party.voice) throw HttpError(403, "This party has Voice Chat disabled.")
            buildJsonObject {
                put("websocket", base.replace("http", "ws") + "/voice/" + party.id)
                put("token", party.id + ":" + user.id)
                put("mute", JsonNull)
            }
        }
        else -> throw HttpError(404, "No such party call: $method ${rest.joinToString("/")}")
    }

    private fun join(user: User, party: Party): JsonElement {
        for (other in party.members) if (other != user.id) {
            recent.getOrPut(user.id) { LinkedHashSet() }.apply { remove(other); add(other) }
            recent.getOrPut(other) { LinkedHashSet() }.apply { remove(user.id); add(user.id) }
        }
        party.members.add(user.id)
        party.invites.remove(user.id)
        user.party = party.id
        push(party.members - user.id, buildJsonObject { put("type", "recent") })
        return partyChanged(party)
    }

    private fun leave(user: User, party: Party) {
        party.members.remove(user.id)
        if (user.party == party.id) user.party = null
        push(listOf(user.id), buildJsonObject { put("type", "left"); put("party", party.id) })
        if (party.members.isEmpty()) { parties.remove(party.id); return }
        if (party.leader == user.id) party.leader = party.members.first()
        partyChanged(party)
    }

    /** Sends the party's new state to every member and returns it. */
    private fun partyChanged(party: Party): JsonElement {
        val json = partyJson(party)
        push(party.members, buildJsonObject { put("type", "party"); put("party", json) })
        return json
    }

    private fun partyJson(party: Party) = buildJsonObject {
        put("id", party.id); put("short_id", party.shortId); put("leader", party.leader)
        put("settings", buildJsonObject { put("shared_controls", party.sharedControls); put("voice", party.voice); put("video", true) })
        put("video", party.video); put("sync", party.sync)
        // the leader first
        put("users", buildJsonArray {
            for (id in listOf(party.leader) + (party.members - party.leader)) users[id]?.let { u ->
                add(buildJsonObject { put("user", userJson(u)); put("voice", JsonNull) })
            }
        })
    }

    // a user's party is a Party {id, short_id} (its members are not repeated inside each user)
    private fun userJson(u: User) = buildJsonObject {
        put("id", u.id); put("name", u.name); put("avatar", u.avatar)
        put("party", u.party?.let { parties[it] }?.let { p -> buildJsonObject { put("id", p.id); put("short_id", p.shortId) } } ?: JsonNull)
    }

    private fun inboxItem(id: String, sender: String, recipient: String, party: Party) = buildJsonObject {
        put("id", id); put("type", "invite"); put("sender", sender); put("recipient", recipient); put("party", party.id)
    }

    private fun listItem(item: JsonObject, offset: JsonElement?, duration: JsonElement?) = buildJsonObject {
        for (key in listOf("type", "url", "name", "channel", "provider", "description", "tag", "thumbnail")) put(key, item.string(key))
        put("imdb", JsonNull)
        put("offset", offset ?: JsonNull)
        put("duration", duration ?: JsonNull)
    }

    companion object {
        fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content

        @JvmStatic
        fun main(args: Array<String>) {
            val backend = ComposeBackend(Integer.getInteger("stubs.compose.port", 8701)).begin()
            val dev = DevServer(Integer.getInteger("stubs.compose.dev.port", 8702), java.io.File(System.getProperty("stubs.compose.dev.js", "app-compose/src/main/js"))).begin()
            println("Compose back-end and extractor host on ${backend.base}, development server on ${dev.base}")
            println("Point the app at them with:")
            for (name in ComposeHosts.API + ComposeHosts.EXTRACTORS) println("  -Dhost.$name=${backend.base}")
            println("  -Dhost.192.168.1.10=${dev.base}")
            Thread.currentThread().join()
        }
    }
}

/** The host names the JS core reads (its environments: production, staging, development, local). */
object ComposeHosts {
    val API = listOf("api.dorromex.example", "api.staging.dorromex.example", "api.development.dorromex.example", "api.local.dorromex.example")
    val EXTRACTORS = listOf("extractors.dorromex.example", "extractors.staging.dorromex.example", "extractors.development.dorromex.example", "extractors.local.dorromex.example")

    /** runtime_hosts lines ("host.<name>=<base url>") that send every environment to [base]. */
    fun lines(base: String) = (API + EXTRACTORS).joinToString("\n") { "host.$it=$base" }
}

internal fun bytesResponse(mime: String, bytes: ByteArray): NanoHTTPD.Response =
    NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mime, ByteArrayInputStream(bytes), bytes.size.toLong())
