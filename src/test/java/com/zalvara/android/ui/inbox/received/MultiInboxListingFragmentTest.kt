package com.zalvara.android.ui.inbox.received

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bengalishaadi.android.R
import com.google.android.material.tabs.TabLayout
import com.zalvara.android.data.network.RetroFitRestClient
import com.zalvara.android.data.preference.AppPreferenceHelper
import com.zalvara.android.di.AppComponentInjector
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

    /** V2 as the switcher and the tabs give it: the screen, its types, and the header mode if any. */
    private fun host(screen: INBOX_SCREEN, types: List<ProfileTypeConstants>, mode: String? = null): MultiInboxListingFragmentV2 {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val fragment = MultiInboxListingFragmentV2()
        fragment.arguments = Bundle().apply {
            putString("inbox_screen", screen.toString())
            putStringArrayList("profile_types", ArrayList(types.map { it.name }))
            mode?.let { putString("inbox_enable_stickey_headers", it) }
        }
        controller.setup().get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    private fun MultiInboxListingFragmentV2.ids() =
        listAdapter.items.orEmpty().filterIsInstance<ProfileItem>().map { it.profile.id }

    private fun MultiInboxListingFragmentV2.row(id: String): View? =
        binding.recyclerView.findViewHolderForAdapterPosition(
            listAdapter.items.orEmpty().indexOfFirst { it is ProfileItem && it.profile.id == id }
        )?.itemView

    private fun MultiInboxListingFragmentV2.click(id: Int) {
        lateinit var view: View
        waitUntil { binding.recyclerView.findViewById<View>(id)?.also { view = it } != null }
        view.performClick()
    }

    private fun tracked(event: String) = server.tracked.any { it["event"] == event }

    @Test
    fun receivedListLoadsPagesAndRefreshesAfterAnAccept() {
        val listing = host(INBOX_SCREEN.RECEIVED, listOf(received_inbox, received_filtered_out), "appbar")
        // The received requests come first, a page at a time; the filtered-out ones follow them.
        val all = server.ids(received_inbox) + server.ids(received_filtered_out)
        waitUntil { listing.ids().isNotEmpty() && listing.ids() == all.take(listing.ids().size) }
        waitUntil(10_000) {
            listing.binding.recyclerView.scrollToPosition(listing.listAdapter.itemCount - 1)
            listing.ids() == all
        }

        val first = all.first()
        listing.binding.recyclerView.scrollToPosition(0)
        waitUntil { listing.row(first) != null }
        listing.row(first)!!.findViewById<View>(R.id.btn_accept).performClick()
        // The list is read again: the accepted request has left it.
        waitUntil { server.stateOf(first) == "accepted" && listing.ids().isNotEmpty() && first !in listing.ids() }
    }

    @Test
    fun eachRefineSheetAppliesItsChoiceAndIsTracked() {
        class Case(val screen: INBOX_SCREEN, val type: ProfileTypeConstants, val mode: String?, val tag: String,
                   val radio: Int, val chosen: ProfileTypeConstants, val opened: String, val event: String)
        listOf(
            Case(INBOX_SCREEN.RECEIVED, received_inbox, "appbar", "refine_bottomsheet", R.id.radio_refine_premium,
                received_premium, "opened_received_list", "premium"),
            Case(INBOX_SCREEN.requests, sent_all, null, "sent_refine_bottomsheet", R.id.radio_sent_refine_viewed,
                sent_viewed, "opened_sent_list", "viewed_sent_list"),
            Case(INBOX_SCREEN.deleted, deleted_all, null, "deleted_refine_bottomsheet",
                R.id.radio_deleted_refine_declined_by_them, deleted_declined_by_them, "opened_deleted_list",
                "declined_by_him_her_deleted_list")
        ).forEach { case ->
            val listing = host(case.screen, listOf(case.type), case.mode)
            waitUntil { listing.ids().isNotEmpty() }
            // The appbar header holds the filters button; otherwise it is in the list's header row.
            if (case.mode == null) listing.click(R.id.btn_filters)
            else listing.binding.headerbar.findViewById<View>(R.id.btn_filters).performClick()

            lateinit var sheet: View
            waitUntil { listing.childFragmentManager.findFragmentByTag(case.tag)?.view?.also { sheet = it } != null }
            sheet.findViewById<View>(case.radio).performClick()

            waitUntil { listing.ids() == server.ids(case.chosen) && tracked(case.opened) && tracked(case.event) }
            if (case.mode != null) assertEquals(View.VISIBLE, listing.binding.imgFilterIndicator.visibility)
        }
    }

    @Test
    fun refineWithTheSheetOffIsAPlainChoice() {
        AppPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setBoolean(InboxFilterCase.REFINE_SHEET, false)
        val listing = host(INBOX_SCREEN.requests, listOf(sent_all))
        waitUntil { listing.ids() == server.ids(sent_all) }
        listing.click(R.id.btn_filters)

        lateinit var dialog: AlertDialog
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.also { dialog = it } != null }
        dialog.listView.performItemClick(null, 2, 2L)
        waitUntil { listing.ids() == server.ids(sent_not_viewed) }
    }

    @Test
    fun remindShowsItsSnackbar() {
        val listing = host(INBOX_SCREEN.requests, listOf(sent_all))
        val first = server.ids(sent_all).first()
        waitUntil { listing.row(first) != null }
        listing.row(first)!!.findViewById<View>(R.id.btn_remind).performClick()
        waitUntil {
            listing.requireActivity().findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                ?.text?.toString() == "Reminder sent"
        }
    }

    @Test
    fun emptyStateRedirectsToATab() {
        // The accepted tab is emptied on the server; the received tab still has requests.
        val repository = AppComponentInjector.getComponent().profileRepository()
        val declined = MainScope().launch { server.ids(accepted).forEach { repository.decline(it) } }
        waitUntil { declined.isCompleted }

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleFor(100)
        val tabs = activity.supportFragmentManager.fragments.filterIsInstance<ProfileListContainerFragment>().single()
        tabs.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select()
        idleFor(100)
        val acceptedTab = tabs.childFragmentManager.fragments.single { !it.isHidden } as MultiInboxListingFragmentV2

        acceptedTab.click(R.id.btn_state_action)
        waitUntil { tabs.getCurrentPosition() == 0 }
    }

    @Test
    fun failedLoadShowsRetryAndRetryLoads() {
        val url = RetroFitRestClient.baseUrl
        RetroFitRestClient.baseUrl = "http://127.0.0.1:9/"
        val listing = host(INBOX_SCREEN.requests, listOf(sent_all))
        lateinit var retry: TextView
        waitUntil(10_000) {
            listing.binding.recyclerView.findViewById<TextView>(R.id.btn_state_action)?.also { retry = it } != null
        }
        assertEquals("Retry", retry.text.toString())

        RetroFitRestClient.baseUrl = url
        retry.performClick()
        waitUntil { listing.ids() == server.ids(sent_all) }
    }
}
