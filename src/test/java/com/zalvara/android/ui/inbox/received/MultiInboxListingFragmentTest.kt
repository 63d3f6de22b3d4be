/*
 * Hosts MultiInboxListingFragmentV2 in plain activities against a StandInServer, set up through
 * the same arguments a screen passes, and checks paging and refresh after an accept, each refine
 * sheet with its tracked events, the plain filter dialog, CTA labels per experiment bucket, the
 * empty state's redirect to a tab, and a failed load with retry followed by a reminder.
 */
package com.zalvara.android.ui.inbox.received

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bengalishaadi.android.R
import com.zalvara.android.data.network.RetroFitRestClient
import com.zalvara.android.data.preference.AppPreferenceHelper
import com.zalvara.android.di.AppComponentInjector
import com.zalvara.android.di.AppModule
import com.zalvara.android.idleFor
import com.zalvara.android.ui.inbox.received.revamp.INBOX_SCREEN
import com.zalvara.android.ui.inbox.received.revamp.delegates.ProfileItem
import com.zalvara.android.ui.inbox.received.revamp.v2.MultiInboxListingFragmentV2
import com.zalvara.android.ui.main.MainActivity
import com.zalvara.android.ui.matches.revamp.ProfileListContainerFragment
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants.*
import com.zalvara.android.usecase.inbox.InboxFilterCase
import com.zalvara.android.waitUntil
import com.zalvara.stub.StandInServer
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MultiInboxListingFragmentTest {

    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start()
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * The screen goes in by name, the types as a list of names, and mode as the sticky-header
     * setting, null when absent; commitNow means the fragment's view exists when this returns.
     */
    private fun host(screen: INBOX_SCREEN, vararg types: ProfileTypeConstants, mode: String? = null) = MultiInboxListingFragmentV2().also {
        it.arguments = Bundle().apply {
            putString("inbox_screen", screen.name)
            putStringArrayList("profile_types", ArrayList(types.map { type -> type.name }))
            putString("inbox_enable_stickey_headers", mode)
        }
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }

    /**
     * Only ProfileItem rows count, so headers or state rows never appear in the ids; a null item
     * list reads as empty.
     */
    private fun MultiInboxListingFragmentV2.ids() = listAdapter.items.orEmpty().filterIsInstance<ProfileItem>().map { it.profile.id }

    /**
     * Waits until the view is found, searching the whole list when no position is given or else
     * only that row, then clicks it; the wait also covers rows not yet bound.
     */
    private fun MultiInboxListingFragmentV2.click(id: Int, position: Int? = null) {
        lateinit var view: View
        waitUntil {
            val row = if (position == null) binding.recyclerView else binding.recyclerView.findViewHolderForAdapterPosition(position)?.itemView
            row?.findViewById<View>(id)?.also { view = it } != null
        }
        view.performClick()
    }

    @Test
    fun receivedListLoadsPagesAndRefreshesAfterAnAccept() {
        val listing = host(INBOX_SCREEN.RECEIVED, received_inbox, received_filtered_out, mode = "appbar")
        // Received requests first, a page at a time, then the filtered-out ones.
        val all = server.ids(received_inbox) + server.ids(received_filtered_out)
        // This wait only needs a prefix of the expected order, so it passes after the first page.
        waitUntil { listing.ids().isNotEmpty() && listing.ids() == all.take(listing.ids().size) }
        waitUntil {
            // Scrolling to the last row on every poll makes the list ask for the next page until
            // it holds all ids.
            listing.binding.recyclerView.scrollToPosition(listing.listAdapter.itemCount - 1)
            listing.ids() == all
        }

        listing.binding.recyclerView.scrollToPosition(0)
        // Row 0 holds the first received request, the one accepted here.
        listing.click(R.id.btn_accept, 0)
        // The list is read again: the accepted request has left it.
        waitUntil { server.stateOf(all.first()) == "accepted" && listing.ids().isNotEmpty() && all.first() !in listing.ids() }
    }

    @Test
    fun eachRefineSheetAppliesItsChoiceAndIsTracked() {
        // For one screen: opens filters from the list's own button when mode is null or from the
        // header bar otherwise, waits for the sheet as the first child fragment, picks the radio,
        // then waits until the list equals the chosen type's ids and every named event is tracked.
        fun refine(screen: INBOX_SCREEN, type: ProfileTypeConstants, mode: String?, radio: Int, chosen: ProfileTypeConstants, vararg events: String) {
            val listing = host(screen, type, mode = mode)
            waitUntil { listing.ids().isNotEmpty() }
            if (mode == null) listing.click(R.id.btn_filters)
            else listing.binding.headerbar.findViewById<View>(R.id.btn_filters).performClick()

            lateinit var sheet: View
            waitUntil { listing.childFragmentManager.fragments.firstOrNull()?.view?.also { sheet = it } != null }
            sheet.findViewById<View>(radio).performClick()

            waitUntil { listing.ids() == server.ids(chosen) && events.all { e -> server.tracked.any { it["event"] == e } } }
            // The filter indicator is checked only in header bar mode.
            if (mode != null) assertEquals(View.VISIBLE, listing.binding.imgFilterIndicator.visibility)
        }
        refine(INBOX_SCREEN.RECEIVED, received_inbox, "appbar", R.id.radio_refine_premium, received_premium, "opened_received_list", "premium")
        refine(INBOX_SCREEN.requests, sent_all, null, R.id.radio_sent_refine_viewed, sent_viewed, "opened_sent_list", "viewed_sent_list")
        refine(INBOX_SCREEN.deleted, deleted_all, null, R.id.radio_deleted_refine_declined_by_them, deleted_declined_by_them,
            "opened_deleted_list", "declined_by_him_her_deleted_list")
    }

    @Test
    fun withTheSheetOffTheFiltersAreAPlainChoice() {
        // With REFINE_SHEET off the filter button opens an AlertDialog list instead of the sheet.
        AppPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setBoolean(InboxFilterCase.REFINE_SHEET, false)
        val listing = host(INBOX_SCREEN.requests, sent_all, mode = "appbar")
        waitUntil { listing.ids().isNotEmpty() }
        listing.binding.headerbar.findViewById<View>(R.id.btn_filters).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        waitUntil { listing.ids() == server.ids(sent_not_viewed) }
    }

    @Test
    fun acceptedRowsLabelTheirCtasByTheExperimentBucket() {
        // Bucket B labels the accepted rows' CTAs as Zalvara Chat and Call.
        AppPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setString(AppModule.EXPERIMENT_BUCKET, "B")
        val listing = host(INBOX_SCREEN.accepted, accepted)
        val rows = listing.binding.recyclerView
        waitUntil { rows.findViewById<TextView>(R.id.txt_write_message)?.text?.toString() == "Zalvara Chat" }
        assertEquals("Call", rows.findViewById<TextView>(R.id.txt_view_contact).text.toString())
    }

    @Test
    fun emptyStateRedirectsToATab() {
        // The accepted tab is emptied; the received tab still has requests.
        val repository = AppComponentInjector.getComponent().profileRepository()
        // Declines every accepted request through the app's repository on the main scope;
        // waitUntil drives the looper until the job completes.
        val declined = MainScope().launch { server.ids(accepted).forEach { repository.decline(it) } }
        waitUntil { declined.isCompleted }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleFor(100)
        val tabs = main.supportFragmentManager.fragments.filterIsInstance<ProfileListContainerFragment>().single()
        // Position 2 shows the now empty accepted listing; its state button moves the tabs to
        // position 0.
        tabs.setTabPosition(2)
        idleFor(100)
        (tabs.childFragmentManager.fragments.single { !it.isHidden } as MultiInboxListingFragmentV2).click(R.id.btn_state_action)
        waitUntil { tabs.getCurrentPosition() == 0 }
    }

    @Test
    fun failedLoadShowsRetryThatLoadsThenRemindShowsItsSnackbar() {
        val url = RetroFitRestClient.baseUrl
        // Points the client at a local address where the load fails, so the list shows its state
        // row with a Retry button.
        RetroFitRestClient.baseUrl = "http://127.0.0.1:9/"
        val listing = host(INBOX_SCREEN.requests, sent_all)
        lateinit var retry: TextView
        waitUntil { listing.binding.recyclerView.findViewById<TextView>(R.id.btn_state_action)?.also { retry = it } != null }
        assertEquals("Retry", retry.text.toString())
        // The real address is put back before retrying, so the retry loads the server's sent
        // requests.
        RetroFitRestClient.baseUrl = url
        retry.performClick()
        waitUntil { listing.ids() == server.ids(sent_all) }

        listing.click(R.id.btn_remind)
        // Remind on a row shows the Reminder sent snackbar in the host activity.
        waitUntil { listing.requireActivity().findViewById<TextView>(R.id.snackbar_text)?.text?.toString() == "Reminder sent" }
    }
}
