// The app's host: prints what a screen shows under Robolectric (README: -Dapp.screen, -Dapp.arg).
package com.zalvara.stub

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zalvara.android.ui.chat.CannotMeetBottomSheet
import com.zalvara.android.ui.chat.meet.receivers.CallType
import com.zalvara.android.ui.chat.meet.ui.MeetFeedbackFragment
import com.zalvara.android.ui.main.MainActivity
import com.zalvara.android.ui.matches.revamp.MatchesActivity2
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants.*
import com.zalvara.android.ui.stoppage.StopPageActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val server = StandInServer.start()
        val screen = property("app.screen") ?: "main"
        val arg = property("app.arg")
        // The meet sheets (over MainActivity) are for a member, by default the first received one.
        val member = arg ?: server.ids(received_inbox).first()
        val sheet = when (screen) { // the stand-in's members are women
            "cannot_meet" -> CannotMeetBottomSheet.newInstance(standInMember(member)?.get("name")?.asString ?: member,
                "female", "10 AM - 8 PM", false, CallType.Video)
            "meet_feedback" -> MeetFeedbackFragment.newInstance(CallType.Video, member) { println("meet feedback submitted") }
            else -> null
        }
        val activity = when (screen) {
            "matches" -> launch(MatchesActivity2::class.java, "profile_type" to (arg ?: my_matches.name))
            "stop" -> launch(StopPageActivity::class.java, "username" to (arg ?: server.ids(accepted).first()))
            else -> launch(MainActivity::class.java).also { sheet?.show(it.supportFragmentManager, screen) }
        }
        // Until the screen stays the same for 40 steps of 100 ms (300 at most).
        var last = emptyList<String>()
        var stable = 0
        for (step in 1..300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50) // for the stand-in's answers
            val now = describeScreen()
            stable = if (now == last) stable + 1 else 0
            last = now
            if (stable == 40) break
        }
        println("==== $screen: ${activity.javaClass.simpleName} ====\n" + last.joinToString("\n"))
        server.shutdown()
    }

    private fun <T : Activity> launch(type: Class<T>, vararg extras: Pair<String, String>): T =
        Robolectric.buildActivity(type, Intent(RuntimeEnvironment.getApplication(), type).putExtras(bundleOf(*extras))).setup().get()

    // Maven passes "${app.screen}" when it is not set.
    private fun property(name: String) = System.getProperty(name)?.takeUnless { it.isBlank() || it.startsWith("\${") }
}

/** Visible texts of the app's windows (activity, dialogs) view by view, as "id: text". */
fun describeScreen(): List<String> =
    WindowManagerGlobal.getInstance().windowViews.flatMap { listOf("[window]") + texts(it) }

/** [describeScreen]'s texts without ids. */
fun visibleTexts(): List<String> = describeScreen().map { it.substringAfter(": ", "") }.filter { it.isNotEmpty() }

private fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE || view.alpha == 0f -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    view !is TextView || view.text.isBlank() -> emptyList()
    else -> listOf("${label(view)}: ${view.text.toString().trim().replace('\n', ' ')}")
}

private fun label(view: View) = runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.javaClass.simpleName)

/** A member of stubs/data/standin.json by id. */
fun standInMember(id: String): JsonObject? = AppStart::class.java.getResourceAsStream("/standin.json")!!.reader()
    .use { Gson().fromJson(it, JsonObject::class.java) }.getAsJsonArray("members")
    .map { it.asJsonObject }.firstOrNull { it.get("id").asString == id }
