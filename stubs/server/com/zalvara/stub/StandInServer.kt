// The stand-in for the app's server, for the tests and the start on this machine: an in-process
// MockWebServer on 127.0.0.1 that loads the members and the signed-in member's requests from
// stubs/data/standin.json and answers the Server API of the app (see README), changing its state
// for real on accept, decline, remind, block and profile actions.
package com.zalvara.stub

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalvara.android.data.network.RetroFitRestClient
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants.*
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class StandInServer private constructor(data: Data) {

    private class Me(val username: String, val name: String, val gender: String, var premium: Boolean)

    private class Member(
        val id: String, val name: String, val age: Int, val height: String, val city: String,
        val religion: String, val mothertongue: String, val caste: String, val occupation: String,
        val about: String, val gender: String, val membership: String,
        @SerializedName("photo_status") val photoStatus: String?, val premium: Boolean, val hidden: Boolean
    )

    private class Request(
        val id: String,
        var state: String,
        @SerializedName("filtered_out") val filteredOut: Boolean,
        val matching: Boolean,
        var viewed: Boolean,
        @SerializedName("expires_in_days") val expiresInDays: Int
    ) {
        var reminded = false
        var changed = 0
    }

    private class Data(val me: Me, val members: List<Member>, val requests: List<Request>)

    private class Outcome(val status: String, val message: String)

    private val gson = Gson()
    private val server = MockWebServer()
    private val me = data.me
    private val members = data.members.associateBy { it.id }
    private val requests = LinkedHashMap<String, Request>().apply { data.requests.forEach { put(it.id, it) } }
    private val blocked = HashSet<String>()
    private var changes = 0
    private val trackedBodies = CopyOnWriteArrayList<Map<String, Any?>>()

    /** Bodies posted to /track, oldest first. */
    val tracked: List<Map<String, Any?>> get() = trackedBodies.toList()

    fun shutdown() = server.shutdown()

    /** The signed-in member is free unless a test makes them premium here. */
    fun setPremium(premium: Boolean) = synchronized(this) { me.premium = premium }

    /** The request's state with a member ("blocked" once blocked), null when there is none. */
    fun stateOf(id: String): String? = synchronized(this) {
        if (id in blocked) "blocked" else requests[id]?.state
    }

    /** What /profiles lists for the type now, in order. */
    fun ids(type: ProfileTypeConstants): List<String> = synchronized(this) { listing(type).map { it.id } }

    private fun listing(type: ProfileTypeConstants): List<Member> {
        fun of(rule: (Request, Member) -> Boolean): List<Member> = requests.values
            .filter { it.id !in blocked }
            .sortedByDescending { it.changed }
            .mapNotNull { r -> members[r.id]?.takeIf { !it.hidden && rule(r, it) } }
        fun inbox(r: Request) = r.state == RECEIVED && !r.filteredOut
        return when (type) {
            def -> emptyList()
            received_inbox -> of { r, _ -> inbox(r) }
            received_all -> of { r, _ -> r.state == RECEIVED }
            received_filtered_out, received_filtered -> of { r, _ -> r.state == RECEIVED && r.filteredOut }
            received_premium -> of { r, m -> inbox(r) && m.premium }
            received_matching, received_preferred -> of { r, _ -> inbox(r) && r.matching }
            received_expiring -> of { r, _ -> inbox(r) && r.expiresInDays <= SOON_DAYS }
            sent_all -> of { r, _ -> r.state == SENT }
            sent_viewed -> of { r, _ -> r.state == SENT && r.viewed }
            sent_not_viewed -> of { r, _ -> r.state == SENT && !r.viewed }
            accepted -> of { r, _ -> r.state == ACCEPTED }
            deleted_all -> of { r, _ -> r.state in DELETED_STATES }
            deleted_deleted -> of { r, _ -> r.state == DELETED }
            deleted_declined_by_them -> of { r, _ -> r.state == DECLINED_BY_THEM }
            deleted_declined_by_me -> of { r, _ -> r.state == DECLINED_BY_ME }
            my_matches -> members.values.filter { !it.hidden && it.id !in requests && it.id !in blocked }
        }
    }

    private fun photo(m: Member): String? = m.photoStatus?.let { "${baseUrl()}photos/${m.id}.jpg" }

    private fun baseUrl() = "http://127.0.0.1:${server.port}/"

    private fun summary(m: Member) = mapOf(
        "id" to m.id, "name" to m.name, "age" to m.age, "height" to m.height, "city" to m.city,
        "religion" to m.religion, "occupation" to m.occupation, "photo" to photo(m), "gender" to m.gender,
        "premium" to m.premium, "state" to (stateOf(m.id) ?: "")
    )

    private fun visible(id: String?): Member? = members[id]?.takeIf { !it.hidden }

    /** Applies a SUBMIT_TYPE-named action to the request with member [id]. */
    private fun act(id: String?, action: String?): Outcome {
        val m = visible(id) ?: return Outcome("404", "No such member")
        val r = requests[m.id]
        val state = if (m.id in blocked) "blocked" else r?.state
        fun move(to: String, message: String): Outcome {
            val request = requests.getOrPut(m.id) { Request(m.id, to, false, false, false, 30) }
            request.state = to
            request.changed = ++changes
            return Outcome("200", message)
        }
        val refused = Outcome("409", "Not possible for this request")
        return when (action) {
            "ACCEPT" -> if (state == RECEIVED || state == DECLINED_BY_ME) move(ACCEPTED, "Accepted") else refused
            "DECLINE", "IGNORE" ->
                if (state == RECEIVED || state == ACCEPTED) move(DECLINED_BY_ME, "Declined") else refused
            "SEND_INTEREST" -> if (state == null || state == DECLINED_BY_THEM || state == DELETED) {
                move(SENT, "Invitation sent").also { requests[m.id]?.viewed = false }
            } else refused
            "REMINDER", "REMINDER_YES" -> when {
                state != SENT -> refused
                r!!.reminded -> Outcome("409", "Reminder already sent")
                else -> { r.reminded = true; Outcome("200", "Reminder sent") }
            }
            "CANCEL_YES" -> if (state == SENT) move(DELETED, "Invitation cancelled") else refused
            "BLOCK_MISUSE" -> if (state != "blocked") { blocked.add(m.id); Outcome("200", "Blocked") } else refused
            "UNBLOCK_MEMBER" -> if (blocked.remove(m.id)) Outcome("200", "Unblocked") else refused
            "SHORTLIST", "ONLY_REPORT_MISUSE" -> Outcome("200", "Done")
            else -> Outcome("400", "Unknown action")
        }
    }

    /** The stop page's labels (left, right) for the request's state. */
    private fun actions(id: String): List<String> = when (stateOf(id)) {
        RECEIVED -> listOf("Decline", "Accept")
        DECLINED_BY_ME -> listOf("", "Accept")
        SENT -> listOf("Cancel", if (requests[id]?.reminded == true) "" else "Remind")
        ACCEPTED -> listOf("Block", "Shortlist")
        "blocked" -> listOf("", "Unblock")
        else -> listOf("", "Send Invitation")
    }

    private fun headerTitle(m: Member): String {
        val first = m.name.substringBefore(' ')
        return when (stateOf(m.id)) {
            RECEIVED -> "$first has invited you to connect"
            SENT -> "You have invited $first"
            ACCEPTED -> "You and $first are connected"
            DECLINED_BY_ME -> "You declined $first's invitation"
            DECLINED_BY_THEM -> "$first declined your invitation"
            else -> "Connect with $first"
        }
    }

    private fun stoppage(form: Map<String, String>): Any {
        val m = visible(form["username"]) ?: return mapOf("status" to "404", "expdt" to expdt())
        val profile = mapOf(
            "username" to m.id, "display_name" to m.name, "age" to m.age.toString(), "height" to m.height,
            "mothertongue" to m.mothertongue, "caste" to m.caste.ifEmpty { null }, "religion" to m.religion,
            "occupation" to m.occupation, "currentresidence" to m.city, "membership" to m.membership,
            "photograph_status" to m.photoStatus, "image_path" to photo(m), "gender" to m.gender,
            "aboutyourself" to m.about, "draft_message" to ""
        )
        val type = if (m.membership == "select" || m.membership == "vip") "select" else "interest"
        return mapOf(
            "status" to "200", "expdt" to expdt(),
            "data" to mapOf("headerTitle" to headerTitle(m), "type" to type, "profile" to profile, "actions" to actions(m.id))
        )
    }

    private fun profileDetails(form: Map<String, String>): Any {
        val id = form["username"] ?: form["profileid"] ?: form["memberlogin"]
        val m = members[id]
        fun error(status: String, data: Map<String, String?>) =
            mapOf("status" to status, "expdt" to expdt(), "data" to mapOf("errorData" to data))
        return when {
            id == me.username -> mapOf(
                "status" to "200", "expdt" to expdt(),
                "data" to mapOf("profileData" to mapOf("memberlogin" to me.username, "profilehidden" to "N"))
            )
            m == null -> error("401", mapOf("status_val" to "no_results", "profileid" to "invalid_data"))
            m.hidden -> error(
                "403", mapOf(
                    "profileid" to "profile_hidden_by_member", "status_header" to "Hidden Profile",
                    "status_message" to "This member has chosen to hide their profile."
                )
            )
            else -> mapOf(
                "status" to "200", "expdt" to expdt(),
                "data" to mapOf("profileData" to mapOf("memberlogin" to m.id, "profilehidden" to "N"))
            )
        }
    }

    private fun counts(types: String?): Any = mapOf("counts" to types.orEmpty().split(",")
        .mapNotNull { name -> ProfileTypeConstants.values().firstOrNull { it.name == name.trim() } }
        .associate { it.name to listing(it).size })

    private fun expiring(): Any {
        val soon = listing(received_expiring)
        return mapOf(
            "count" to soon.size,
            "today" to soon.count { requests[it.id]?.expiresInDays == 0 },
            "photos" to soon.mapNotNull { photo(it) }.take(3)
        )
    }

    private fun expdt(): String = if (me.premium) "2026-12-31" else ""

    private fun form(body: String): Map<String, String> = body.split("&").filter { it.contains("=") }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun json(body: Any?, code: Int = 200) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    private fun answer(request: RecordedRequest): MockResponse = synchronized(this) {
        val url = request.requestUrl
        val path = url.encodedPath().trimEnd('/')
        val segments = path.trim('/').split("/")
        val post = request.method == "POST"
        val body = if (post) request.body.readUtf8() else ""
        when {
            path == "/me" -> json(mapOf("username" to me.username, "name" to me.name, "gender" to me.gender, "premium" to me.premium))
            path == "/profiles" -> {
                val type = ProfileTypeConstants.values().firstOrNull { it.name == url.queryParameter("type") }
                    ?: return json(mapOf("status" to "400", "message" to "Unknown profile type"), 400)
                val page = url.queryParameter("page")?.toIntOrNull() ?: 0
                val size = url.queryParameter("size")?.toIntOrNull() ?: 10
                val all = listing(type)
                json(mapOf("total" to all.size, "profiles" to all.drop(page * size).take(size).map { summary(it) }))
            }
            segments.size == 2 && segments[0] == "profiles" ->
                visible(segments[1])?.let { json(summary(it)) }
                    ?: json(mapOf("status" to "404", "message" to "No such member"), 404)
            segments.size == 3 && segments[0] == "profiles" && post -> {
                val action = mapOf("accept" to "ACCEPT", "decline" to "DECLINE", "remind" to "REMINDER", "block" to "BLOCK_MISUSE")[segments[2]]
                val outcome = act(segments[1], action)
                json(mapOf("status" to outcome.status, "message" to outcome.message), outcome.status.toInt())
            }
            path == "/counts" -> json(counts(url.queryParameter("types")))
            path == "/expiring" -> json(expiring())
            path == "/stoppage" -> json(stoppage(form(body)))
            path.startsWith("/profile/details") -> json(profileDetails(form(body)))
            path == "/profile/action" -> {
                val f = form(body)
                val outcome = act(f["username"], f["action"])
                json(mapOf("status" to outcome.status, "message" to outcome.message))
            }
            path == "/track" -> {
                trackedBodies.add(gson.fromJson(body, object : TypeToken<Map<String, Any?>>() {}.type) ?: emptyMap())
                json(mapOf("status" to "200"))
            }
            else -> json(mapOf("status" to "404", "message" to "Not found"), 404)
        }
    }

    companion object {
        private const val RECEIVED = "received"
        private const val SENT = "sent"
        private const val ACCEPTED = "accepted"
        private const val DECLINED_BY_ME = "declined_by_me"
        private const val DECLINED_BY_THEM = "declined_by_them"
        private const val DELETED = "deleted"
        private val DELETED_STATES = setOf(DELETED, DECLINED_BY_ME, DECLINED_BY_THEM)

        /** Received requests expiring within this many days are "expiring" (0 = today). */
        private const val SOON_DAYS = 3

        /**
         * Starts a fresh stand-in on 127.0.0.1 (a free port, or the system property
         * "zalvara.standin.port") with the data file's state, and points the app's client at it.
         */
        fun start(): StandInServer {
            val stand = StandInServer(load())
            stand.server.setDispatcher(object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse = stand.answer(request)
            })
            stand.server.start(InetAddress.getByName("127.0.0.1"), Integer.getInteger("zalvara.standin.port", 0))
            RetroFitRestClient.baseUrl = stand.baseUrl()
            return stand
        }

        private fun load(): Data {
            val reader = StandInServer::class.java.getResourceAsStream("/standin.json")?.let { InputStreamReader(it, Charsets.UTF_8) }
                ?: File(System.getProperty("zalvara.standin.data", "stubs/data/standin.json")).reader()
            return reader.use { Gson().fromJson(it, Data::class.java) }
        }
    }
}
