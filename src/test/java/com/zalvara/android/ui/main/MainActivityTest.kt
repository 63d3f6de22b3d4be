/*
 * Robolectric tests of MainActivity against a StandInServer that is started before each test and
 * shut down after it. Each test therefore reads the data file's fresh state, and
 * RetroFitRestClient points at that server. One test checks that the four inbox tab labels and a
 * received member's first name reach the screen. The other selects the second tab and checks its
 * listing's arguments. It then redirects that listing to the deleted sub-tab and checks the
 * container's position and the shown fragment's arguments.
 */
package com.zalvara.android.ui.main

import com.bengalishaadi.android.R
import com.google.android.material.tabs.TabLayout
import com.zalvara.android.idleFor
import com.zalvara.android.ui.inbox.received.revamp.INBOX_SCREEN
import com.zalvara.android.ui.inbox.received.revamp.v2.MultiInboxListingFragmentV2
import com.zalvara.android.ui.matches.revamp.ProfileListContainerFragment
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import com.zalvara.android.utils.constants.AppConstants
import com.zalvara.android.waitUntil
import com.zalvara.stub.StandInServer
import com.zalvara.stub.standInMember
import com.zalvara.stub.visibleTexts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        // StandInServer.start sets RetroFitRestClient.baseUrl to the new server, so it must run
        // before the activity is built.
        server = StandInServer.start()
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun startShowsTheInboxTabsWithTheReceivedRequests() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Expected first names are the received members' names cut at the first space, for example
        // "Rimi Chatterjee" gives "Rimi". A name with no space is kept whole, and an id missing
        // from standin.json fails the test at the `!!`.
        val firstNames = server.ids(ProfileTypeConstants.received_inbox)
            .map { standInMember(it)!!.get("name").asString.substringBefore(' ') }
        waitUntil {
            val texts = visibleTexts()
            // The match is by contains, so any visible text that includes a received first name
            // counts, such as a card title or a header sentence.
            texts.containsAll(listOf("Received", "Sent", "Accepted", "Deleted")) &&
                texts.any { text -> firstNames.any { text.contains(it) } }
        }
    }

    @Test
    fun aListingRedirectSelectsTheTabOfItsSubTab() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleFor(100)
        // single() fails the test if there is no ProfileListContainerFragment or more than one.
        val tabs = activity.supportFragmentManager.fragments.filterIsInstance<ProfileListContainerFragment>().single()
        tabs.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        idleFor(100)
        // Exactly one child fragment may be visible, and the cast fails if it is not the inbox
        // listing.
        val sent = tabs.childFragmentManager.fragments.single { !it.isHidden } as MultiInboxListingFragmentV2
        assertEquals(arrayListOf(ProfileTypeConstants.sent_all.name), sent.requireArguments().getStringArrayList("profile_types"))

        // Redirecting from the sent listing must move the container's tab and swap the shown
        // child. The next three assertions check both.
        sent.redirectTo(AppConstants.REQUEST_SUB_TABS.DELETED)
        idleFor(100)

        assertEquals(3, tabs.getCurrentPosition())
        val shown = tabs.childFragmentManager.fragments.single { !it.isHidden }
        assertEquals(INBOX_SCREEN.deleted.toString(), shown.requireArguments().getString("inbox_screen"))
        assertEquals(arrayListOf(ProfileTypeConstants.deleted_all.name), shown.requireArguments().getStringArrayList("profile_types"))
    }
}
