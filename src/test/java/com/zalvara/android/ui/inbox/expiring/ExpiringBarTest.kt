/*
 * Turns the expiring-interest feature on, puts SwitcherListingStackFragment in a plain themed
 * activity and, once the expiring bar is shown, checks its counts, avatars, coach mark, click
 * tracking and listing launch, and how answers given elsewhere or on the stack lower its counts
 * until it hides.
 */
package com.zalvara.android.ui.inbox.expiring

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bengalishaadi.android.R
import com.zalvara.android.data.preference.AppPreferenceHelper
import com.zalvara.android.di.AppComponentInjector
import com.zalvara.android.idleFor
import com.zalvara.android.ui.inbox.expiring.layers.ExpiringInterestCoachMarkBottomSheet
import com.zalvara.android.ui.inbox.expiring.listing.ExpiringListInboxActivity
import com.zalvara.android.ui.inbox.received.switcher.SwitcherListingStackFragment
import com.zalvara.android.ui.inbox.stack.ExpiringInboxContainerFragment
import com.zalvara.android.waitUntil
import com.zalvara.stub.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** ZA1003, ZA1006 expire today, ZA1009 (no photo) in two days. */
@RunWith(RobolectricTestRunner::class)
class ExpiringBarTest {

    private lateinit var server: StandInServer
    private lateinit var activity: AppCompatActivity
    private lateinit var container: ExpiringInboxContainerFragment
    private val prefs get() = AppPreferenceHelper.getInstance(activity)

    @Before
    fun setUp() {
        server = StandInServer.start()
        // The theme is set on the activity before setup() runs onCreate.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).apply { get().setTheme(R.style.AppTheme) }.setup().get()
        prefs.setBoolean(ExpiringInterestCase.KEY_ENABLED, true)
        // These flags turn the feature and its UI on before the switcher is added, so its single
        // child is the expiring container.
        prefs.setBoolean(ExpiringInterestCase.KEY_SHOW_UI, true)
        val switcher = SwitcherListingStackFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, switcher).commitNow()
        waitUntil { switcher.childFragmentManager.fragments.isNotEmpty() }
        container = switcher.childFragmentManager.fragments.single() as ExpiringInboxContainerFragment
        waitUntil { bar().isShown }
    }

    @After
    fun tearDown() = server.shutdown()

    private fun <T : View> view(id: Int) = container.requireView().findViewById<T>(id)
    private fun bar() = view<View>(R.id.cardExpiringInterest)
    private fun texts() = listOf(R.id.txtExpiringCardCount, R.id.txtExpiringTodayCardCount).map { view<TextView>(it).text.toString() }
    /**
     * Accepts on the server through the app's own repository, without the UI.
     */
    private fun accept(id: String) = runBlocking { AppComponentInjector.getComponent().profileRepository().accept(id) }

    @Test
    fun barShowsCountsAvatarsCoachMarkAndTheList() {
        // Three requests expire soon, two of them today, as the class comment's data gives.
        assertEquals(listOf("3 Requests Expiring Soon", "2 Requests Expire Today"), texts())
        // Moves the paused clock on 1.5 s so work posted with a delay runs.
        idleFor(1500)
        // The third avatar shows the female round placeholder; ZA1009 has no photo.
        assertEquals(R.drawable.ic_female_round_placeholder_18dp, shadowOf(view<ImageView>(R.id.imgStack3).drawable).createdFromResId)
        val sheet = { container.childFragmentManager.findFragmentByTag(ExpiringInterestCoachMarkBottomSheet.TAG) }
        waitUntil { sheet() != null }
        (sheet() as ExpiringInterestCoachMarkBottomSheet).dismiss()
        // Dismissing the coach mark sets KEY_COACHMARK_SHOWN in the preferences.
        waitUntil { prefs.getBoolean(ExpiringInterestViewModel.KEY_COACHMARK_SHOWN, false) }

        bar().performClick()
        waitUntil { server.tracked.any { it["action"] == "listing_card_click" } }
        // The bar opens the listing for a result, passing the soon count, 3.
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(3, intent.getIntExtra("count", 0))
        val listing = Robolectric.buildActivity(ExpiringListInboxActivity::class.java, intent).setup().get()
            .supportFragmentManager.findFragmentById(R.id.expiringListContainer)!!.requireArguments()
        // The listing activity hands its fragment the single type received_expiring.
        assertEquals(listOf("received_expiring"), listing.getStringArrayList("profile_types"))
        accept("ZA1006") // in the list
        // Returning RESULT_OK makes the bar read its counts again: ZA1006 was in the list and is
        // now accepted, so 3 becomes 2.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null)
        waitUntil { texts()[0] == "2 Requests Expiring Soon" }
    }

    @Test
    fun stackAnswersLowerTheCountUntilTheBarHides() {
        // The server accept comes first; the container is then told of the stack answer, and
        // ZA1003, expiring today, lowers both counts, 3 to 2 and 2 to 1.
        accept("ZA1003")
        container.onAcceptOnStack("ZA1003")
        waitUntil { texts() == listOf("2 Requests Expiring Soon", "1 Request Expires Today") }
        // ZA1001 is not expiring, so the counts stay; declining ZA1006 then takes the soon count
        // to 1.
        container.onAcceptOnStack("ZA1001") // not expiring
        container.onDeclinedOnStack("ZA1006")
        waitUntil { texts()[0] == "1 Request Expiring Soon" }
        container.onAcceptOnStack("ZA1009")
        // With ZA1009 answered the count reaches 0 and the bar is hidden.
        waitUntil { !bar().isShown }
    }
}
