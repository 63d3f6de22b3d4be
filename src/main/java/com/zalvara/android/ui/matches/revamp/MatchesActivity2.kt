/*
 * Screen that hosts a single matches fragment under a toolbar, whose header shows a profile tab's
 * title and profile count. onCreate runs the base setup and then, in order, binds the layout,
 * injects fields, gets the view model, reads extras, sets up the toolbar, starts observing and
 * adds the fragment. The fragment receives every intent extra plus the current event journey.
 * Activity results are passed on to it, and a back press may be taken over by a rating prompt.
 */
package com.zalvara.android.ui.matches.revamp

import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.bengalishaadi.android.R
import com.zalvara.android.databinding.ActivityMatches2Binding
import com.zalvara.android.di.AppComponentInjector
import com.zalvara.android.tracking.metadata.SCREEN
import com.zalvara.android.ui.app_rating.AppRatingLauncher
import com.zalvara.android.ui.main.profiletabs.ProfileTabViewModel
import com.zalvara.android.ui.main.profiletabs.ProfileTabsState
import com.zalvara.android.ui.matches.BaseFragment
import javax.inject.Inject

class MatchesActivity2 : BaseActivity(), Observer<ProfileTabsState> {
    private val TAG: String = "MA2"

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var profileTabViewModel: ProfileTabViewModel

    lateinit var binding: ActivityMatches2Binding

    lateinit var matchesFragment: Fragment

    private var profileId: String? = null
    private var fromListing: Boolean = false

    @Inject
    lateinit var appRatingLauncher: AppRatingLauncher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_matches_2)
        // Must run before the view model lookup below, because that lookup reads the injected
        // viewModelFactory.
        AppComponentInjector.getComponent().inject(this)

        profileTabViewModel =
            ViewModelProviders.of(this, viewModelFactory).get(ProfileTabViewModel::class.java)

        extractData()
        setupToolbar()
        observeProfileTabs()
        loadMatchesFragment()
    }

    private fun extractData() {
        profileId = intent.getStringExtra("profile_id")
        fromListing = intent.getBooleanExtra("from_listing", false)
    }

    private fun loadMatchesFragment() {
        // getProfileType can return null here when the intent has no valid "profile_type" extra.
        matchesFragment = MatchesFragment2.newInstance(getProfileType(), profileId, fromListing)

        // Copies all intent extras into the fragment's arguments; if newInstance left arguments
        // null, nothing is copied.
        matchesFragment.arguments?.putAll(intent?.extras)

        val eventJourney = getEventJourney()
        supportFragmentManager.beginTransaction()
            .also { BaseFragment.setEventJourney(matchesFragment, eventJourney) }
            .replace(R.id.fl_container, matchesFragment)
            .commit()
    }

    private fun observeProfileTabs() {
        // Without a valid profile type nothing is observed, and the header stays unset.
        getProfileType()?.let {
            profileTabViewModel.profileTabs(it).observe(this, this)
        }
    }

    override fun onChanged(state: ProfileTabsState?) {
        state?.let {
            // Example: a count of 12 gives "(12 Profiles)", while a count of 0 gives no subtext,
            // so only the title is shown.
            val matchingProfilesCount = it.count.let { if (it > 0) it else null }
            val subText = matchingProfilesCount?.let { "($it Profiles)" }
            val matchesHeaderData = MatchesHeaderData(it.title, subText)
            binding.header = matchesHeaderData
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    /**
     * A non-null screen ID makes the base getEventJourney build a real journey through the
     * factory.
     */
    override fun getScreenID() = SCREEN.LISTING

    // to delegate onActivityResult to fragment
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to the hosted fragment by hand, after the activity's own handling.
        matchesFragment.onActivityResult(requestCode, resultCode, data)
    }

    // back button case
    override fun onBackPressed() {
        // When showIfEligible returns true, the back press is used up and the activity stays open.
        if (!appRatingLauncher.showIfEligible(supportFragmentManager, getEventJourney())) {
            super.onBackPressed()
        }
    }
}
