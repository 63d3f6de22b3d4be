// The app's server stand-in (tests, start): a MockWebServer on 127.0.0.1 serving stubs/data/standin.json.
package com.zalvara.stub

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalvara.android.data.network.RetroFitRestClient
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants.*
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

class StandInServer private constructor() {

    private class Me(val username: String, val gender: String, var premium: Boolean)

    /** A member and the state of the request with them (null: none); expiring soon: [expiresInDays] set. */
    private class Member(
        val id: String, val name: String, val age: Int, val height: String, val city: String,
        val religion: String, val mothertongue: String, val caste: String?, val occupation: String,
        val about: String?, val membership: String?, val photoStatus: String?, val hidden: Boolean,
        var state: String?, val filteredOut: Boolean, val matching: Boolean, var viewed: Boolean,
        val expiresInDays: Int?
    ) {
        val premium get() = membership != null
        var reminded = false
        var shortlisted = false
        var changed = 0
    }

    private class Data(val me: Me, val members: List<Member>)

    private val gson = Gson()
    private val server = MockWebServer()
    private val data = javaClass.getResourceAsStream("/standin.json")!!.reader().use { gson.fromJson(it, Data::class.java) }
    private val me = data.me
    private val members = data.members
    /** The one image served for every member's photo. */
    private val photoPng = javaClass.getResourceAsStream("/photo.png")!!.readBytes()
    private var changes = 0
    private val trackedBodies = CopyOnWriteArrayList<Map<String, Any?>>()
    val tracked: List<Map<String, Any?>> get() = trackedBodies.toList()

    fun shutdown() = server.shutdown()

    fun setPremium(premium: Boolean) = synchronized(this) { me.premium = premium }

    fun stateOf(id: String): String? = synchronized(this) { visible(id)?.state }

    fun ids(type: ProfileTypeConstants): List<String> = synchronized(this) { listing(type).map { it.id } }

    private fun visible(id: String?) = members.firstOrNull { it.id == id && !it.hidden }

    /** Members with the latest changed first. */
    private fun listing(type: ProfileTypeConstants): List<Member> {
        val shown = members.filter { !it.hidden }.sortedByDescending { it.changed }
        fun inbox(m: Member) = m.state == "received" && !m.filteredOut
        return shown.filter {
            when (type) {
                def -> false
                received_inbox -> inbox(it)
                received_all -> it.state == "received"
                received_filtered_out, received_filtered -> it.state == "received" && it.filteredOut
                received_premium -> inbox(it) && it.premium
                received_matching, received_preferred -> inbox(it) && it.matching
                received_expiring -> inbox(it) && it.expiresInDays != null
                sent_all -> it.state == "sent"
                sent_viewed -> it.state == "sent" && it.viewed
                sent_not_viewed -> it.state == "sent" && !it.viewed
                accepted -> it.state == "accepted"
                deleted_all -> it.state in setOf("deleted", "declined_by_me", "declined_by_them")
                deleted_deleted -> it.state == "deleted"
                deleted_declined_by_them -> it.state == "declined_by_them"
                deleted_declined_by_me -> it.state == "declined_by_me"
                my_matches -> it.state == null
            }
        }
    }

    private fun photo(m: Member): String? = m.photoStatus?.let { "${baseUrl}photos/${m.id}.jpg" }

    /** Read once at start: server.port locks the server, which shutdown holds while requests finish. */
    private val baseUrl by lazy { "http://127.0.0.1:${server.port}/" }

    /** Members are of the other gender than the signed-in member. */
    private fun gender() = if (me.gender == "male") "female" else "male"

    private fun summary(m: Member) = mapOf(
        "id" to m.id, "name" to m.name, "age" to m.age, "height" to m.height, "city" to m.city,
        "religion" to m.religion, "occupation" to m.occupation, "photo" to photo(m), "gender" to gender(),
        "premium" to m.premium, "state" to m.state.orEmpty()
    )

    /** Applies a SUBMIT_TYPE-named action to the request with member [id]: its status. */
    private fun act(id: String?, action: String?): String {
        val m = visible(id) ?: return "404"
        val state = m.state
        fun move(allowed: Boolean, to: String?): String {
            if (!allowed) return "409"
            m.state = to
            m.viewed = false
            m.changed = ++changes
            return "200"
        }
        return when (action) {
            "ACCEPT" -> move(state == "received" || state == "declined_by_me", "accepted")
            "DECLINE" -> move(state == "received" || state == "accepted", "declined_by_me")
            "SEND_INTEREST" -> move(state in listOf(null, "declined_by_them", "deleted"), "sent")
            "CANCEL_YES" -> move(state == "sent", "deleted")
            "REMINDER" -> if (state == "sent" && !m.reminded) "200".also { m.reminded = true } else "409"
            "BLOCK_MISUSE" -> move(state != "blocked", "blocked")
            "UNBLOCK_MEMBER" -> move(state == "blocked", null)
            "SHORTLIST" -> if (!m.shortlisted) "200".also { m.shortlisted = true } else "409"
            else -> "400"
        }
    }

    private fun stoppage(m: Member?): Any {
        if (m == null) return mapOf("status" to "404")
        val first = m.name.substringBefore(' ')
        // The header and the stop page's two action labels (left, right) for the request's state.
        val (title, actions) = when (m.state) {
            "received" -> "$first has invited you to connect" to listOf("Decline", "Accept")
            "declined_by_me" -> "You declined $first's invitation" to listOf("", "Accept")
            "sent" -> "You have invited $first" to listOf("Cancel", if (m.reminded) "" else "Remind")
            "accepted" -> "You and $first are connected" to listOf("Block", if (m.shortlisted) "" else "Shortlist")
            "blocked" -> "You blocked $first" to listOf("", "Unblock")
            else -> "Connect with $first" to listOf("", "Send Invitation")
        }
        val profile = mapOf(
            "username" to m.id, "display_name" to m.name, "age" to m.age.toString(), "height" to m.height,
            "mothertongue" to m.mothertongue, "caste" to m.caste, "religion" to m.religion,
            "occupation" to m.occupation, "currentresidence" to m.city, "membership" to m.membership.orEmpty(),
            "photograph_status" to m.photoStatus, "image_path" to photo(m), "gender" to gender(),
            "aboutyourself" to m.about.orEmpty()
        )
        val type = if (m.membership == "select" || m.membership == "vip") "select" else "interest"
        return mapOf(
            "status" to "200",
            "data" to mapOf("headerTitle" to title, "type" to type, "profile" to profile, "actions" to actions)
        )
    }

    /** Own and hidden profiles are "403", unknown ones "401". */
    private fun profileDetails(id: String?): Any = when {
        id != me.username && members.none { it.id == id } -> mapOf("status" to "401", "data" to mapOf(
            "errorData" to mapOf("status_val" to "no_results", "profileid" to "invalid_data")))
        visible(id) == null -> mapOf("status" to "403", "data" to mapOf("errorData" to mapOf(
            "profileid" to "profile_hidden_by_member", "status_header" to "Hidden Profile",
            "status_message" to "This member has chosen to hide their profile.")))
        else -> mapOf("status" to "200", "data" to mapOf("profileData" to mapOf("memberlogin" to id, "profilehidden" to "N")))
    }

    private fun json(body: Any?, code: Int = 200) =
        MockResponse().setResponseCode(code).setBody(gson.toJson(body))

    private fun status(status: String, code: Int = 200) =
        json(mapOf("status" to status, "message" to if (status == "409") "Not possible for this request" else null), code)

    private fun answer(request: RecordedRequest): MockResponse = synchronized(this) {
        val url = request.requestUrl
        val path = url.encodedPath().trim('/')
        val segments = path.split("/")
        val body = request.body.readUtf8()
        // A form body has the encoding of a query.
        val form = HttpUrl.get("http://127.0.0.1/?$body")
        when {
            path == "me" -> json(mapOf("username" to me.username, "gender" to me.gender, "premium" to me.premium))
            path == "profiles" -> {
                val all = listing(ProfileTypeConstants.valueOf(url.queryParameter("type")!!))
                val size = url.queryParameter("size")!!.toInt()
                val page = all.drop(url.queryParameter("page")!!.toInt() * size).take(size)
                json(mapOf("total" to all.size, "profiles" to page.map(::summary)))
            }
            segments[0] == "profiles" && segments.size == 2 ->
                visible(segments[1])?.let { json(summary(it)) } ?: status("404", 404)
            segments[0] == "profiles" -> {
                val action = mapOf("accept" to "ACCEPT", "decline" to "DECLINE", "remind" to "REMINDER", "block" to "BLOCK_MISUSE")
                act(segments[1], action[segments[2]]).let { status(it, it.toInt()) }
            }
            path == "counts" -> json(mapOf("counts" to url.queryParameter("types")!!.split(",")
                .associateWith { listing(ProfileTypeConstants.valueOf(it)).size }))
            path == "expiring" -> {
                val soon = listing(received_expiring)
                json(mapOf("count" to soon.size, "today" to soon.count { it.expiresInDays == 0 },
                    "photos" to soon.mapNotNull(::photo).take(3)))
            }
            path == "stoppage" -> json(stoppage(visible(form.queryParameter("username"))))
            path.startsWith("profile/details") -> json(profileDetails(form.queryParameter("username")))
            path == "profile/action" -> status(act(form.queryParameter("username"), form.queryParameter("action")))
            path == "track" -> {
                trackedBodies.add(gson.fromJson(body, object : TypeToken<Map<String, Any?>>() {}.type))
                status("200")
            }
            members.any { photo(it) == baseUrl + path } ->
                MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(photoPng))
            else -> status("404", 404)
        }
    }

    companion object {
        /** Starts a fresh stand-in with the data file's state and points the app's client at it. */
        fun start(): StandInServer = StandInServer().apply {
            server.setDispatcher(object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = answer(request)
            })
            server.start(InetAddress.getByName("127.0.0.1"), 0)
            RetroFitRestClient.baseUrl = baseUrl
        }
    }
}
