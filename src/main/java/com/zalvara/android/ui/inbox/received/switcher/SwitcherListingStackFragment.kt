/*
 * Hosts the received inbox inside one placeholder container and swaps the child shown there
 * between a stack view and a listing view, following the state emitted by SwitcherViewModel.
 * Injection in onCreate has to finish before onViewCreated builds the view model, starts observing
 * its state and then dispatches Load. Each Stack or Listing state replaces the child in
 * R.id.placeHolder, after expiringInterestCase decides whether an expiring-interest container goes
 * there instead. Switch requests from the interface methods go back to the view model as actions,
 * and only the observer swaps the child.
 */
package com.zalvara.android.ui.inbox.received.switcher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bengalishaadi.android.R
import com.zalvara.android.databinding.FragmentSwitcherListingStackBinding
import com.zalvara.android.di.AppComponentInjector
import com.zalvara.android.domain.inbox.InboxFilterCase
import com.zalvara.android.domain.inbox.InboxTabPositionUseCase
import com.zalvara.android.ui.inbox.expiring.ExpiringInterestCase
import com.zalvara.android.ui.inbox.received.revamp.INBOX_SCREEN
import com.zalvara.android.ui.inbox.received.revamp.InboxDesignCase
import com.zalvara.android.ui.inbox.received.revamp.v1.MultiInboxListingFragment
import com.zalvara.android.ui.inbox.received.revamp.v2.MultiInboxListingFragmentV2
import com.zalvara.android.ui.inbox.stack.ExpiringInboxContainerFragment
import com.zalvara.android.ui.inbox.stack.IExtNavigationManager
import com.zalvara.android.ui.inbox.stack.StackInboxFragment
import com.zalvara.android.ui.main.MainActivity
import com.zalvara.android.ui.matches.revamp.ICanProvideCurrentFragmentInPager
import com.zalvara.android.ui.matches.revamp.ProfileListContainerFragment
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import com.zalvara.android.utils.constants.AppConstants
import com.zalvara.android.utils.goToMyMatches
import javax.inject.Inject

/**
 * Each interface method below either dispatches an action to the view model or forwards to the
 * activity or the parent fragment.
 */
class SwitcherListingStackFragment : Fragment(), ICanSwitchToInboxQR, IExtNavigationManager, ICanProvideCurrentFragmentInPager {

    private lateinit var viewModel: SwitcherViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var inboxDesignCase: InboxDesignCase

    @Inject
    lateinit var expiringInterestCase: ExpiringInterestCase

    @Inject
    lateinit var inboxTabPositionUseCase: InboxTabPositionUseCase

    @Inject
    lateinit var inboxFilterCase: InboxFilterCase

    lateinit var mBinding: FragmentSwitcherListingStackBinding

    companion object {
        fun newInstance() = SwitcherListingStackFragment()
    }

    /**
     * The V2 fragment is returned as a MultiInboxListingFragment, so either design can go through
     * the same argument and transaction code.
     */
    private fun createListingFragment(): MultiInboxListingFragment {
        val isNewDesign = inboxDesignCase.isNewDesign()
        return if (isNewDesign) MultiInboxListingFragmentV2() else MultiInboxListingFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before onViewCreated, because the factory and the cases are lateinit and
        // reading them uninjected throws.
        AppComponentInjector.getComponent().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is inflated without attaching it to a parent, and mBinding is reassigned
        // each time a new view is created.
        mBinding = FragmentSwitcherListingStackBinding.inflate(layoutInflater)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment rather than to its view, so a recreated view
        // gets the same instance.
        this.viewModel = ViewModelProvider(this, viewModelFactory)[SwitcherViewModel::class.java]
        // The observer is registered before Load is dispatched, so the state that Load produces is
        // observed.
        subscribe()
        viewModel.dispatch(SwitcherViewModel.SwitcherAction.Load)
    }



    private fun showListingOrExpiring() {
        // The expiring check is made again on every Listing state, so its result can change
        // between switches.
        if (expiringInterestCase.showUIForExpiring()) {
            showExpiringListingContainer()
        } else {
            loadListingFragment()
        }
    }

    private fun showExpiringListingContainer() {
        // The inbox_listing variant asks the expiring container to show the listing inside it.
        val fragment = ExpiringInboxContainerFragment.newInstance(ExpiringInboxContainerFragment.SupportedFragment.inbox_listing, "")
        childFragmentManager
                .beginTransaction()
                .replace(R.id.placeHolder, fragment)
                .commit()
    }

    private fun showStackFragment() {
        val fragment = StackInboxFragment()
        val bundle = Bundle().apply {
            // Both received and received-filtered-out profile types are passed, and filtered-out
            // profiles are allowed in the stack.
            putBoolean("argument_allow_filteredout_profile", true)
            putString("inbox_screen", INBOX_SCREEN.RECEIVED.toString())
            putStringArrayList("profile_types", arrayListOf(ProfileTypeConstants.received_inbox.name, ProfileTypeConstants.received_filtered_out.name))
        }
        fragment.arguments = bundle
        // Because this is a replace, the placeholder holds at most one child, and the commit runs
        // asynchronously.
        childFragmentManager
                .beginTransaction()
                .replace(R.id.placeHolder, fragment)
                .commit()
    }

    private fun showExpiringStackContainer() {
        val fragment = ExpiringInboxContainerFragment.newInstance(ExpiringInboxContainerFragment.SupportedFragment.inbox_stack, "")
        childFragmentManager
                .beginTransaction()
                .replace(R.id.placeHolder, fragment)
                .commit()
    }

    private fun showStackOrExpiring() {
        if (expiringInterestCase.showUIForExpiring()) {
            showExpiringStackContainer()
        } else {
            showStackFragment()
        }
    }

    private fun subscribe() {
        viewModel.state.observe(viewLifecycleOwner) {
            // Any state other than Stack or Listing leaves the current child as it is.
            if (it == SwitcherViewModel.SwitcherState.Stack) {
                // The child transaction is skipped when this fragment is not added or is detached.
                if (isAdded && isDetached.not()) {
                    showStackOrExpiring()
                }
            } else if (it == SwitcherViewModel.SwitcherState.Listing) {
                if (isAdded && isDetached.not()) {
                    showListingOrExpiring()
                }
            }
        }
    }

    /**
     * Only an action is dispatched here, and the observer applies whatever state results.
     */
    override fun switchToListing() {
        viewModel.dispatch(SwitcherViewModel.SwitcherAction.SwitchToListing)
    }

    override fun switchToQR() {
        viewModel.dispatch(SwitcherViewModel.SwitcherAction.SwitchToQR)
    }

    /**
     * This returns the parent's position, or -1 when there is no parent or the parent does not
     * implement the interface.
     */
    override fun getCurrentPosition(): Int {
        return if (parentFragment is ICanProvideCurrentFragmentInPager) {
            (parentFragment as ICanProvideCurrentFragmentInPager).getCurrentPosition()
        } else {
            -1
        }
    }

    override fun onEmptyState() {
    }

    override fun redirectTo(subTab: AppConstants.REQUEST_SUB_TABS) {
        // Nothing happens unless the context is MainActivity; only the activity's top-level
        // fragments are scanned.
        if (requireContext() is MainActivity) {
            val mainActivity = requireContext() as MainActivity
            val mainFragmentList = mainActivity.supportFragmentManager.fragments
            mainFragmentList.forEach { requestsFragment ->
                if (requestsFragment is ProfileListContainerFragment) {
                    // An unsupported sub tab leaves every ProfileListContainerFragment's tab
                    // unchanged, and a supported one is applied to each container found.
                    if (inboxTabPositionUseCase.isTabSupported(subTab)) {
                        requestsFragment.setTabPosition(inboxTabPositionUseCase.getTabPosition(subTab))
                    }
                }
            }
        }
    }

    override fun redirectToMatches() {
        requireActivity().goToMyMatches()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun loadListingFragment() {
        val fragment = createListingFragment()
        val bundle = Bundle().apply {
            putString("inbox_screen", INBOX_SCREEN.RECEIVED.toString())
            putStringArrayList("profile_types", arrayListOf(ProfileTypeConstants.received_inbox.name, ProfileTypeConstants.received_filtered_out.name))
            // The header mode is appbar when the sticky appbar is on and enabled otherwise, and it
            // is stored as its enum name.
            val headerMode = if (inboxFilterCase.hasStickyAppbar()) MultiInboxListingFragmentV2.InboxListingHeaderMode.appbar else MultiInboxListingFragmentV2.InboxListingHeaderMode.enabled
            putString("inbox_enable_stickey_headers", headerMode.name)
        }
        fragment.arguments = bundle
        childFragmentManager
                .beginTransaction()
                .replace(R.id.placeHolder, fragment)
                .commit()
    }
}
