package com.zalvara.android.ui.inbox.expiring

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bengalishaadi.android.R
import com.zalvara.android.data.preference.AppPreferenceHelper
import com.zalvara.android.di.AppComponentInjector
import com.zalvara.android.idleFor
import com.zalvara.android.ui.inbox.expiring.layers.ExpiringInterestCoachMarkBottomSheet
import com.zalvara.android.ui.inbox.expiring.listing.ExpiringListInboxActivity
import com.zalvara.android.ui.inbox.received.revamp.v2.MultiInboxListingFragmentV2
import com.zalvara.android.ui.inbox.received.switcher.SwitcherListingStackFragment
import com.zalvara.android.ui.inbox.stack.ExpiringInboxContainerFragment
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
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
import org.robolectric.Shadows.shadowOf

/** Stand-in: ZA1003 and ZA1006 (with photos) expire today, ZA1009 (no photo) in two days. */
@RunWith(RobolectricTestRunner::class)
class ExpiringBarTest {

    class Host : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
    }

    private lateinit var server: StandInServer
    private lateinit var activity: AppCompatActivity
    private lateinit var container: ExpiringInboxContainerFragment

    @Before
    fun setUp() {
        server = StandInServer.start()
        AppPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).apply {
            setBoolean(ExpiringInterestCase.KEY_ENABLED, true)
            setBoolean(ExpiringInterestCase.KEY_SHOW_UI, true)
        }
        activity = Robolectric.buildActivity(Host::class.java).setup().get()
        val switcher = SwitcherListingStackFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, switcher).commitNow()
        waitUntil { switcher.childFragmentManager.fragments.any { it is ExpiringInboxContainerFragment } }
        container = switcher.childFragmentManager.fragments.first() as ExpiringInboxContainerFragment
        waitUntil { bar().visibility == View.VISIBLE }
    }

    @After
    fun tearDown() = server.shutdown()

    private fun bar(): View = container.requireView().findViewById(R.id.cardExpiringInterest)
    private fun text(id: Int) = container.requireView().findViewById<TextView>(id).text.toString()
    private fun count() = text(R.id.txtExpiringCardCount)
    private fun today() = text(R.id.txtExpiringTodayCardCount)

    private fun acceptOnServer(id: String) {
        var done = false
        MainScope().launch { AppComponentInjector.getComponent().profileRepository().accept(id); done = true }
        waitUntil { done }
    }

    @Test
    fun barShowsCountsAvatarsAndTheCoachMark() {
        assertEquals("3 Requests Expiring Soon", count())
        assertEquals("2 Requests Expire Today", today())
        idleFor(1500)
        val stack3 = container.requireView().findViewById<View>(R.id.imgExpiringAvatarSize3)
        assertEquals(View.VISIBLE, stack3.visibility)
        // ZA1009 has no photo: the member is male, so the female placeholder.
        val third = stack3.findViewById<ImageView>(R.id.imgStack3)
        assertEquals(R.drawable.ic_female_round_placeholder_18dp, shadowOf(third.drawable).createdFromResId)

        val sheet = { container.childFragmentManager.findFragmentByTag(ExpiringInterestCoachMarkBottomSheet.TAG) }
        waitUntil { sheet() != null }
        (sheet() as ExpiringInterestCoachMarkBottomSheet).dismiss()
        waitUntil { AppPreferenceHelper.getInstance(activity).getBoolean(ExpiringInterestViewModel.KEY_COACHMARK_SHOWN, false) }
    }

    @Test
    fun answeringExpiringRequestsOnTheStackLowersTheCountUntilTheBarHides() {
        acceptOnServer("ZA1003")
        container.onAcceptOnStack("ZA1003")
        waitUntil { count() == "2 Requests Expiring Soon" }
        // The server's counts, asked again once it has the answer: one left for today.
        waitUntil { today() == "1 Request Expires Today" }

        container.onAcceptOnStack("ZA1001") // not expiring: no change
        container.onDeclinedOnStack("ZA1006")
        waitUntil { count() == "1 Request Expiring Soon" }
        idleFor(1000)
        assertEquals(View.VISIBLE, bar().visibility)

        container.onAcceptOnStack("ZA1009")
        waitUntil { bar().visibility == View.GONE }
    }

    @Test
    fun tappingTheBarOpensTheExpiringListAndItsResultReloads() {
        bar().performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ExpiringListInboxActivity::class.java.name, intent.component?.className)
        assertEquals(3, intent.getIntExtra("count", 0))
        waitUntil { server.tracked.any { it["action"] == "listing_card_click" && it["schema"] == "generic_project_tracking_schema" } }

        val list = Robolectric.buildActivity(ExpiringListInboxActivity::class.java, intent).setup().get()
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        val listing = list.supportFragmentManager.findFragmentById(R.id.expiringListContainer) as MultiInboxListingFragmentV2
        assertEquals("expiring", listing.requireArguments().getString("inbox_screen"))
        assertEquals(listOf(ProfileTypeConstants.received_expiring.name), listing.requireArguments().getStringArrayList("profile_types"))

        acceptOnServer("ZA1006") // answered in the list
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null)
        waitUntil { count() == "2 Requests Expiring Soon" }
    }
}
