package com.zalvara.android.ui.inbox.stack

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bengalishaadi.android.R
import com.zalvara.android.di.AppComponentInjector
import com.zalvara.android.idleFor
import com.zalvara.android.ui.inbox.refine.InboxRefineBottomSheet
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants.received_filtered_out
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants.received_inbox
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants.received_premium
import com.zalvara.android.utils.constants.AppConstants
import com.zalvara.android.waitUntil
import com.zalvara.stub.StandInServer
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StackInboxFragmentTest {

    class Host : AppCompatActivity(), IExtNavigationManager {
        val redirects = mutableListOf<String>()
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
        override fun redirectTo(subTab: AppConstants.REQUEST_SUB_TABS) { redirects += subTab.name }
        override fun redirectToMatches() { redirects += "MATCHES" }
    }

    private lateinit var server: StandInServer
    private lateinit var host: Host
    private lateinit var fragment: StackInboxFragment

    @Before
    fun setUp() {
        server = StandInServer.start()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun open(allowFilteredOut: Boolean = true) {
        host = Robolectric.buildActivity(Host::class.java).setup().get()
        fragment = StackInboxFragment().apply {
            arguments = Bundle().apply { putBoolean(StackInboxFragment.ARG_ALLOW_FILTERED_OUT, allowFilteredOut) }
        }
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        until { visible(R.id.stack_header) }
    }

    /** Delays of a second or two on the looper's clock take a few seconds of real time here. */
    private fun until(condition: () -> Boolean) = waitUntil(15_000, condition)

    private fun view(id: Int): View = fragment.requireView().findViewById(id)
    private fun visible(id: Int) = view(id).visibility == View.VISIBLE
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun shown() = text(R.id.txt_stack_name)
    private fun count() = text(R.id.txt_stack_count).substringBefore(' ').toInt()
    private fun nameOf(id: String) = AppComponentInjector.getComponent().profileRepository().cached(id)!!.name

    /** Taps [button] on the card and waits for the next card (or for [done]). */
    private fun act(button: Int, done: () -> Boolean = { false }) {
        val before = shown()
        view(button).performClick()
        until { done() || (visible(R.id.stack_card) && shown() != before) }
    }

    private fun declineUntil(done: () -> Boolean) {
        repeat(12) { if (!done()) act(R.id.btn_stack_decline, done) }
        assertTrue(done())
    }

    @Test
    fun acceptAndDeclineMoveOnWithTheCountDropping() {
        open()
        val ids = server.ids(received_inbox)
        assertEquals(nameOf(ids[0]), shown())
        val first = count()
        act(R.id.btn_stack_accept)
        assertEquals(nameOf(ids[1]), shown())
        until { count() == first - 1 }
        until { server.stateOf(ids[0]) == "accepted" }
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The next page arrives after the accept and raises the count of loaded cards.
        until { count() >= first }
        val before = count()
        act(R.id.btn_stack_decline)
        until { count() == before - 1 && server.stateOf(ids[1]) == "declined_by_me" }
    }

    @Test
    fun endOfInboxFallsThroughToFilteredOutWhenAllowed() {
        open(allowFilteredOut = true)
        val filteredOut = server.ids(received_filtered_out)
        declineUntil { visible(R.id.txt_stack_checking) }
        idleFor(2000)
        until { visible(R.id.stack_card) && !visible(R.id.txt_stack_checking) }
        assertEquals(nameOf(filteredOut[0]), shown())
    }

    @Test
    fun endOfInboxShowsTheEmptyStateAndRedirectsOnceWhenNotAllowed() {
        open(allowFilteredOut = false)
        declineUntil { visible(R.id.stack_message) }
        assertEquals(fragment.getString(R.string.stack_empty_title), text(R.id.txt_stack_message_title))
        assertTrue(host.redirects.isEmpty())
        // Whatever paging left on the server goes too, so the reloaded inbox is empty.
        val repo = AppComponentInjector.getComponent().profileRepository()
        server.ids(received_inbox).forEach { MainScope().launch { repo.decline(it) } }
        until { server.ids(received_inbox).isEmpty() }
        fragment.refreshStack()
        until { visible(R.id.stack_message) }
        idleFor(5000)
        until { host.redirects.isNotEmpty() }
        idleFor(6000)
        assertEquals(listOf("ACCEPTED"), host.redirects)
    }

    @Test
    fun refineThenExhaustedRefineGoesBackToAll() {
        open()
        view(R.id.btn_stack_filter).performClick()
        lateinit var sheet: InboxRefineBottomSheet
        until {
            (fragment.childFragmentManager.findFragmentByTag(StackInboxFragment.REFINE_SHEET_TAG) as? InboxRefineBottomSheet)
                ?.also { sheet = it }?.dialog?.isShowing == true
        }
        sheet.dialog!!.findViewById<View>(R.id.radio_refine_premium).performClick()
        val premium = server.ids(received_premium)
        until { visible(R.id.img_stack_filter_indicator) && visible(R.id.stack_card) }
        assertEquals(nameOf(premium[0]), shown())
        declineUntil { visible(R.id.stack_message) }
        assertEquals(fragment.getString(R.string.stack_exhausted_title, "Premium"), text(R.id.txt_stack_message_title))
        view(R.id.btn_stack_message_action).performClick()
        until { visible(R.id.stack_card) && !visible(R.id.img_stack_filter_indicator) }
        assertEquals(nameOf(server.ids(received_inbox)[0]), shown())
    }

    @Test
    fun blockGoesToTheServerAndMovesOn() {
        open()
        val ids = server.ids(received_inbox)
        val first = count()
        act(R.id.btn_stack_block)
        assertEquals("blocked", server.stateOf(ids[0]))
        assertEquals(nameOf(ids[1]), shown())
        assertEquals(first - 1, count())
    }

    @Test
    fun demoShowsOnceThenTheTooltip() {
        open()
        until { visible(R.id.stack_demo) }
        assertFalse(visible(R.id.txt_stack_tooltip))
        view(R.id.btn_stack_demo_done).performClick()
        until { visible(R.id.txt_stack_tooltip) }
        assertFalse(visible(R.id.stack_demo))

        open()
        idleFor(3000)
        assertFalse(visible(R.id.stack_demo))
        assertFalse(visible(R.id.txt_stack_tooltip))
    }
}
