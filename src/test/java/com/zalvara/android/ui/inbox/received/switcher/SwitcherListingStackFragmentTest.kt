/*
 * Checks that SwitcherListingStackFragment, with the expiring bar off, shows the stack inbox in
 * its placeholder, swaps to the listing and back on request, and that a new switcher opens on the
 * listing once one has switched to it.
 */
package com.zalvara.android.ui.inbox.received.switcher

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.bengalishaadi.android.R
import com.zalvara.android.data.preference.AppPreferenceHelper
import com.zalvara.android.ui.inbox.expiring.ExpiringInterestCase
import com.zalvara.android.ui.inbox.received.revamp.v1.MultiInboxListingFragment
import com.zalvara.android.ui.inbox.stack.StackInboxFragment
import com.zalvara.android.waitUntil
import com.zalvara.stub.StandInServer
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SwitcherListingStackFragmentTest {

    class Host : AppCompatActivity() {
        /**
         * Theme before super.onCreate so the children inflate with the app's attributes.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
    }

    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start()
        // Without the expiring bar, the switcher's children are the stack and the listing themselves.
        AppPreferenceHelper.getInstance(RuntimeEnvironment.getApplication())
            .setBoolean(ExpiringInterestCase.KEY_SHOW_UI, false)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Each call builds a new activity and switcher, so two calls model the screen being opened
     * again.
     */
    private fun host(): SwitcherListingStackFragment {
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        val switcher = SwitcherListingStackFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, switcher).commitNow()
        return switcher
    }

    /**
     * Whatever fragment sits in the placeholder, or null before the first commit.
     */
    private fun SwitcherListingStackFragment.child(): Fragment? =
        childFragmentManager.findFragmentById(R.id.placeHolder)

    @Test
    fun showsTheStackThenTheListingAndBack() {
        val switcher = host()
        // Compared by exact class, so a subclass of StackInboxFragment would not pass.
        waitUntil { switcher.child()?.javaClass == StackInboxFragment::class.java }

        switcher.switchToListing()
        waitUntil { switcher.child() is MultiInboxListingFragment }

        switcher.switchToQR()
        waitUntil { switcher.child()?.javaClass == StackInboxFragment::class.java }
    }

    @Test
    fun opensOnTheLastChoice() {
        host().switchToListing()

        // The second switcher shares no object with the first but opens on the listing, so the
        // choice is kept outside the fragment.
        val next = host()
        waitUntil { next.child() is MultiInboxListingFragment }
    }
}
