/*
 * Hosts a MultiInboxListingFragmentV2 for received_expiring requests and shows how many are left
 * in the toolbar title. The count starts from the intent's KEY_COUNT extra, or from saved state
 * after recreation, and drops by one each time decrementCount tells this host a request was
 * answered. The listing fragment is added only on first creation.
 */
package com.zalvara.android.ui.inbox.expiring.listing

import android.os.Bundle
import com.bengalishaadi.android.R
import com.zalvara.android.databinding.ActivityExpiringListBinding
import com.zalvara.android.tracking.metadata.SCREEN
import com.zalvara.android.ui.inbox.expiring.listing.v1.ICanDecrementCount
import com.zalvara.android.ui.inbox.received.revamp.INBOX_SCREEN
import com.zalvara.android.ui.inbox.received.revamp.v2.MultiInboxListingFragmentV2
import com.zalvara.android.ui.matches.revamp.BaseActivity
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants

/**
 * The received requests that expire soon, in the request listing. It always returns RESULT_OK, so
 * that the screen that opened it reloads what the list may have changed.
 */
class ExpiringListInboxActivity : BaseActivity(), ICanDecrementCount {

    private lateinit var binding: ActivityExpiringListBinding
    /**
     * Number shown in the title; decrementCount never takes it below zero.
     */
    private var count = 0

    override fun getScreenID(): SCREEN = SCREEN.EXPIRING_LIST

    override fun getProfileType(): ProfileTypeConstants = ProfileTypeConstants.received_expiring

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityExpiringListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Saved state wins over the intent, so a count lowered before recreation is not reset to
        // the launch value; with neither, the count is 0 and the title has no number.
        count = savedInstanceState?.getInt(KEY_COUNT) ?: intent.getIntExtra(KEY_COUNT, 0)
        showTitle()
        // Set in onCreate, so it already holds when the member leaves without answering anything.
        setResult(RESULT_OK)
        // After recreation the fragment manager restores the listing, and replacing it here would
        // swap in a fresh fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.expiringListContainer, createListingFragment())
                .commit()
        }
    }

    private fun createListingFragment() = MultiInboxListingFragmentV2().apply {
        arguments = Bundle().apply {
            // Passed by name; the listing gets just the received_expiring type.
            putString("inbox_screen", INBOX_SCREEN.expiring.toString())
            putStringArrayList("profile_types", arrayListOf(ProfileTypeConstants.received_expiring.name))
        }
    }

    override fun decrementCount() {
        // Stops at zero, so extra calls leave the plain title rather than a negative number.
        if (count > 0) count--
        showTitle()
    }

    private fun showTitle() {
        val title = getString(R.string.expiring_list_title)
        // With count 3 the title reads "<title> (3)"; at 0 it is the plain title.
        supportActionBar?.title = if (count > 0) "$title ($count)" else title
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets onCreate restore the lowered count instead of the intent's original one.
        outState.putInt(KEY_COUNT, count)
    }

    companion object {
        const val KEY_COUNT = "count"
    }
}
