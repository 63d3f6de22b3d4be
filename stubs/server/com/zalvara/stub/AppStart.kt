// The app's host here: there is no device or emulator, so this class starts the app under
// Robolectric, with the stand-in server (StandInServer) serving its data on 127.0.0.1, and prints
// what the screen shows. It is a JUnit class that runs only when named:
//   mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
//       [-Dapp.screen=main|matches|stop|cannot_meet|meet_feedback] [-Dapp.arg=...]
// main (default): MainActivity, the inbox tabs; matches: MatchesActivity2 for the profile type in
// app.arg (default my_matches); stop: StopPageActivity for the member id in app.arg (default the
// first accepted member); cannot_meet / meet_feedback: the meet sheet over MainActivity for the
// member in app.arg (default the first received request).
package com.zalvara.stub

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zalvara.android.ui.chat.CannotMeetBottomSheet
import com.zalvara.android.ui.chat.meet.receivers.CallType
import com.zalvara.android.ui.chat.meet.ui.MeetFeedbackFragment
import com.zalvara.android.ui.main.MainActivity
import com.zalvara.android.ui.matches.revamp.MatchesActivity2
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import com.zalvara.android.ui.stoppage.StopPageActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val server = StandInServer.start()
        try {
            val screen = property("app.screen") ?: "main"
            val arg = property("app.arg")
            val activity = launch(screen, arg, server)
            settle()
            println("==== $screen: ${activity.javaClass.simpleName} ====")
            describeScreen().forEach { println(it) }
            println("==== end ====")
        } finally {
            server.shutdown()
        }
    }

    private fun launch(screen: String, arg: String?, server: StandInServer): Activity {
        val firstReceived = server.ids(ProfileTypeConstants.received_inbox).firstOrNull().orEmpty()
        return when (screen) {
            "matches" -> start(MatchesActivity2::class.java) {
                putExtra("profile_type", arg ?: ProfileTypeConstants.my_matches.name)
            }
            "stop" -> start(StopPageActivity::class.java) {
                putExtra("username", arg ?: server.ids(ProfileTypeConstants.accepted).firstOrNull().orEmpty())
            }
            "cannot_meet" -> start(MainActivity::class.java).also {
                val member = standInMember(arg ?: firstReceived)
                CannotMeetBottomSheet.newInstance(member?.get("name")?.asString ?: arg.orEmpty(),
                    member?.get("gender")?.asString ?: "female", "10 AM - 8 PM", false, CallType.Video)
                    .show(it.supportFragmentManager, "cannot_meet")
            }
            "meet_feedback" -> start(MainActivity::class.java).also {
                MeetFeedbackFragment.newInstance(CallType.Video, arg ?: firstReceived) {
                    println("meet feedback submitted")
                }.show(it.supportFragmentManager, "meet_feedback")
            }
            else -> start(MainActivity::class.java)
        }
    }

    private fun <T : Activity> start(type: Class<T>, extras: Intent.() -> Unit = {}): T =
        Robolectric.buildActivity(type, Intent(RuntimeEnvironment.getApplication(), type).apply(extras))
            .setup().get()

    /**
     * Runs the paused main looper (its clock 100 ms a step) until what the screen shows has not
     * changed for 40 steps, or 300 steps at most; each step also waits for the stand-in's answers.
     */
    private fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        var last = emptyList<String>()
        var stable = 0
        repeat(300) {
            looper.idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
            val now = describeScreen()
            stable = if (now == last) stable + 1 else 0
            last = now
            if (stable >= 40) return
        }
    }

    // Maven passes "${app.screen}" itself when the property is not set.
    private fun property(name: String): String? =
        System.getProperty(name)?.takeIf { it.isNotBlank() && !it.startsWith("\${") }
}

/**
 * What the app's windows (activity, dialogs) show: each visible text with its view's id name
 * (or class), under the ids of the view groups that hold it, indented by depth; then the last toast.
 */
fun describeScreen(): List<String> {
    val out = mutableListOf<String>()
    WindowManagerGlobal.getInstance().windowViews.filter { isVisible(it) }.forEach { root ->
        out += "[window ${(root.layoutParams as? WindowManager.LayoutParams)?.title ?: root.javaClass.simpleName}]"
        describe(root, 1, out)
    }
    ShadowToast.getTextOfLatestToast()?.let { out += "[toast] $it" }
    return out
}

/** The visible texts of the app's windows, without ids. */
fun visibleTexts(): List<String> = describeScreen().map { it.substringAfter(": ", "") }.filter { it.isNotEmpty() }

private fun describe(view: View, depth: Int, out: MutableList<String>) {
    if (!isVisible(view)) return
    val pad = "  ".repeat(depth)
    if (view is TextView) {
        val text = view.text?.toString()?.trim()?.replace('\n', ' ').orEmpty()
        if (text.isNotEmpty()) out += "$pad${label(view)}: $text"
    } else if (view is ViewGroup) {
        var childDepth = depth
        if (view.id != View.NO_ID && hasText(view)) {
            out += "$pad[${label(view)}]"
            childDepth++
        }
        for (i in 0 until view.childCount) describe(view.getChildAt(i), childDepth, out)
    }
}

private fun hasText(view: View): Boolean = isVisible(view) && when (view) {
    is TextView -> !view.text.isNullOrBlank()
    is ViewGroup -> (0 until view.childCount).any { hasText(view.getChildAt(it)) }
    else -> false
}

private fun isVisible(view: View) = view.visibility == View.VISIBLE && view.alpha > 0f

private fun label(view: View): String = if (view.id == View.NO_ID) view.javaClass.simpleName else try {
    view.resources.getResourceEntryName(view.id)
} catch (e: Resources.NotFoundException) {
    "0x" + Integer.toHexString(view.id)
}

/** A member of the stand-in's data file (stubs/data/standin.json) by id, or null. */
fun standInMember(id: String): JsonObject? {
    val text = AppStart::class.java.getResourceAsStream("/standin.json")!!.bufferedReader().use { it.readText() }
    return Gson().fromJson(text, JsonObject::class.java).getAsJsonArray("members")
        .map { it.asJsonObject }.firstOrNull { it.get("id").asString == id }
}
