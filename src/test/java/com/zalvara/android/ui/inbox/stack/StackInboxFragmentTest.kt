/*
 * Drives StackInboxFragment, one received request shown at a time, against a StandInServer inside
 * a host that records navigation redirects. The helpers click a card button and wait for the next
 * name, or decline repeatedly until a given end view appears. The tests cover the first-run demo
 * and tooltip, accept, decline and block with the count, the fall-through to filtered-out
 * requests, the empty state and its single redirect, and a premium refine that runs out and
 * returns to all requests.
 */
package com.zalvara.android.ui.inbox.stack

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.bengalishaadi.android.R
import com.zalvara.android.di.AppComponentInjector
import com.zalvara.android.idleFor
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants.*
import com.zalvara.android.utils.constants.AppConstants
import com.zalvara.android.waitUntil
import com.zalvara.stub.StandInServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StackInboxFragmentTest {

    class Host : AppCompatActivity(), IExtNavigationManager {
        /**
         * Records each redirect by name, so a test can check which tab was chosen and how many
         * times.
         */
        val redirects = mutableListOf<String>()
        override fun redirectTo(subTab: AppConstants.REQUEST_SUB_TABS) { redirects += subTab.name }
        override fun redirectToMatches() { redirects += "MATCHES" }
    }

    private lateinit var server: StandInServer
    private lateinit var host: Host
    private lateinit var fragment: StackInboxFragment

    @Before
    fun setUp() { server = StandInServer.start() }

    @After
    fun tearDown() = server.shutdown()

    private fun open(allowFilteredOut: Boolean = true) {
        host = Robolectric.buildActivity(Host::class.java).setup().get()
        // ARG_ALLOW_FILTERED_OUT decides whether an exhausted inbox goes on to filtered-out
        // requests or ends in the empty state.
        fragment = StackInboxFragment().apply { arguments = bundleOf(StackInboxFragment.ARG_ALLOW_FILTERED_OUT to allowFilteredOut) }
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        until { visible(R.id.stack_header) }
    }

    private fun until(condition: () -> Boolean) = waitUntil(15_000, condition)
    private fun view(id: Int): View = fragment.requireView().findViewById(id)
    private fun visible(id: Int) = view(id).visibility == View.VISIBLE
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun shown() = text(R.id.txt_stack_name)
    /**
     * Reads the number before the first space of the count text.
     */
    private fun count() = text(R.id.txt_stack_count).substringBefore(' ').toInt()
    /**
     * Matches the shown name against the cached profile, so the app must already have loaded that
     * id.
     */
    private fun assertShown(id: String) =
        assertEquals(AppComponentInjector.getComponent().profileRepository().cached(id)!!.name, shown())

    private fun act(button: Int, done: () -> Boolean = { false }) {
        val before = shown()
        view(button).performClick()
        // A new card counts only when the card is visible and its name has changed; done lets the
        // wait end when no card follows.
        until { done() || (visible(R.id.stack_card) && shown() != before) }
    }

    private fun declineUntil(done: () -> Boolean) {
        // At most 12 declines, stopping once done holds; the inbox must run out within them.
        repeat(12) { if (!done()) act(R.id.btn_stack_decline, done) }
        assertTrue(done())
    }

    @Test
    fun demoOnceThenTooltipAndActionsMoveOnCountDropping() {
        open()
        val ids = server.ids(received_inbox)
        assertShown(ids[0])
        // The photo counts as loaded once Picasso has set its drawable.
        until { (view(R.id.img_stack_photo) as ImageView).drawable.javaClass.simpleName == "PicassoDrawable" }
        until { visible(R.id.stack_demo) && !visible(R.id.txt_stack_tooltip) }
        view(R.id.btn_stack_demo_done).performClick()
        until { visible(R.id.txt_stack_tooltip) && !visible(R.id.stack_demo) }
        act(R.id.btn_stack_accept)
        assertShown(ids[1])
        until { server.stateOf(ids[0]) == "accepted" && ShadowDialog.getLatestDialog()?.isShowing == true }
        // Paging skips no request.
        until { count() == ids.size - 1 }
        act(R.id.btn_stack_decline)
        until { count() == ids.size - 2 && server.stateOf(ids[1]) == "declined_by_me" }
        act(R.id.btn_stack_block)
        // Block has reached the server by the time the next card shows.
        assertEquals("blocked", server.stateOf(ids[2]))
        assertShown(ids[3])
        assertEquals(ids.size - 3, count())
        open()
        // A second open, given 3 s of clock, shows neither demo nor tooltip.
        idleFor(3000)
        assertFalse(visible(R.id.stack_demo) || visible(R.id.txt_stack_tooltip))
    }

    @Test
    fun endOfInboxFallsThroughToFilteredOutWhenAllowed() {
        open()
        // txt_stack_checking marks the end of the received inbox before filtered-out requests
        // load.
        declineUntil { visible(R.id.txt_stack_checking) }
        until { visible(R.id.stack_card) }
        assertShown(server.ids(received_filtered_out)[0])
    }

    @Test
    fun endOfInboxShowsEmptyStateAndRedirectsOnce() {
        open(allowFilteredOut = false)
        declineUntil { visible(R.id.stack_message) }
        assertEquals(fragment.getString(R.string.stack_empty_title), text(R.id.txt_stack_message_title))
        until { server.ids(received_inbox).isEmpty() }
        fragment.refreshStack()
        // No stale card first.
        until { visible(R.id.stack_message) || visible(R.id.stack_card) }
        assertFalse(visible(R.id.stack_card))
        until { host.redirects.isNotEmpty() }
        // Six more seconds of clock bring no second redirect; the empty state sends to ACCEPTED
        // once.
        idleFor(6000)
        assertEquals(listOf("ACCEPTED"), host.redirects)
    }

    @Test
    fun refineThenExhaustedRefineGoesBackToAll() {
        open()
        view(R.id.btn_stack_filter).performClick()
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.radio_refine_premium).performClick()
        until { visible(R.id.img_stack_filter_indicator) && visible(R.id.stack_card) }
        assertShown(server.ids(received_premium)[0])
        declineUntil { visible(R.id.stack_message) }
        // The exhausted title names the refine, here premium.
        assertEquals(fragment.getString(R.string.stack_exhausted_title, "premium"), text(R.id.txt_stack_message_title))
        view(R.id.btn_stack_message_action).performClick()
        // The message action clears the refine: the indicator hides and the stack starts again
        // from the first received request.
        until { visible(R.id.stack_card) && !visible(R.id.img_stack_filter_indicator) }
        assertShown(server.ids(received_inbox)[0])
    }
}
