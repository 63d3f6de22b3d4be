/*
 * Keeps the shown tab in currentPosition, saves it across recreation, and reports it through
 * ICanProvideCurrentFragmentInPager. onViewCreated builds the tabs, restores and selects the
 * position, and only then attaches the listener that sends each later selection to showTab.
 * showTab runs one child transaction that hides every other tab's fragment and shows or creates
 * the chosen one. It looks for a fragment first in tabFragments and then by tag in the child
 * fragment manager. setTabPosition selects the tab directly when the view exists, and otherwise
 * only stores the position.
 */
package com.zalvara.android.ui.matches.revamp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bengalishaadi.android.R
import com.google.android.material.tabs.TabLayout
import com.zalvara.android.databinding.FragmentProfileListContainerBinding
import com.zalvara.android.ui.inbox.received.revamp.INBOX_SCREEN
import com.zalvara.android.ui.inbox.received.revamp.v2.MultiInboxListingFragmentV2
import com.zalvara.android.ui.inbox.received.switcher.SwitcherListingStackFragment
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants

/**
 * The inbox tabs: Received, Sent, Accepted and Deleted. Each tab's fragment is added the first
 * time the tab is selected and then only hidden and shown, so a tab keeps its list.
 */
class ProfileListContainerFragment : Fragment(), ICanProvideCurrentFragmentInPager {

    /**
     * Set only between onCreateView and onDestroyView.
     */
    private var binding: FragmentProfileListContainerBinding? = null
    /**
     * Starts at 0, the Received tab.
     */
    private var currentPosition = 0

    /**
     * The order of the titles fixes the positions that createTabFragment and tagOf map.
     */
    private val tabTitles = intArrayOf(
        R.string.start_tab_received,
        R.string.start_tab_sent,
        R.string.start_tab_accepted,
        R.string.start_tab_deleted
    )

    // Fragments added by this instance, found here before their transaction has run.
    private val tabFragments = arrayOfNulls<Fragment>(tabTitles.size)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FragmentProfileListContainerBinding.inflate(inflater, container, false)
        binding = root
        return root.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A saved position wins. On first creation, the field's value is used, which
        // setTabPosition may already have changed.
        currentPosition = savedInstanceState?.getInt(KEY_POSITION) ?: currentPosition
        val tabLayout = binding!!.tabLayout
        tabTitles.forEach { tabLayout.addTab(tabLayout.newTab().setText(it)) }
        // Selected before the listener is attached; showTab below shows its fragment.
        tabLayout.getTabAt(currentPosition)?.select()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                showTab(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Because the listener was attached after the select above, the initial tab's fragment is
        // shown here exactly once.
        showTab(currentPosition)
    }

    /**
     * The last position passed to showTab or stored by setTabPosition.
     */
    override fun getCurrentPosition(): Int = currentPosition

    /**
     * Selects the tab at position (0 Received .. 3 Deleted); an unknown position is ignored.
     * Before the view exists the position is kept and selected when the view is created.
     */
    fun setTabPosition(position: Int) {
        // For example, -1 or 4 returns without any change.
        if (position !in tabTitles.indices) return
        val tabLayout = binding?.tabLayout
        if (tabLayout == null) {
            currentPosition = position
        } else {
            // select() fires onTabSelected, and so showTab, which updates currentPosition.
            // Selecting the tab that is already selected only reaches onTabReselected, which does
            // nothing.
            tabLayout.getTabAt(position)?.select()
        }
    }

    private fun showTab(position: Int) {
        // The position is recorded even when the transaction below is skipped.
        currentPosition = position
        // A commit() after the state is saved throws IllegalStateException, so the fragments are
        // left as they are.
        if (childFragmentManager.isStateSaved) return
        val transaction = childFragmentManager.beginTransaction()
        tabTitles.indices.forEach { index ->
            val fragment = tabFragments[index] ?: childFragmentManager.findFragmentByTag(tagOf(index))
            when {
                // Other tabs are hidden, not removed, so their lists and state stay; tabs never
                // created are skipped.
                index != position -> fragment?.let { transaction.hide(it) }
                fragment == null -> {
                    val created = createTabFragment(index)
                    tabFragments[index] = created
                    // The tag lets a recreated instance find this fragment again.
                    transaction.add(R.id.fl_tab_container, created, tagOf(index))
                }
                else -> transaction.show(fragment)
            }
        }
        transaction.commit()
    }

    /**
     * Maps 0 to SwitcherListingStackFragment and 1 and 2 to Sent and Accepted listings; 3 and any
     * higher position give the Deleted listing.
     */
    private fun createTabFragment(position: Int): Fragment = when (position) {
        0 -> SwitcherListingStackFragment.newInstance()
        1 -> createListingFragment(INBOX_SCREEN.requests, ProfileTypeConstants.sent_all)
        2 -> createListingFragment(INBOX_SCREEN.accepted, ProfileTypeConstants.accepted)
        else -> createListingFragment(INBOX_SCREEN.deleted, ProfileTypeConstants.deleted_all)
    }

    /**
     * Each listing gets its screen as a string and a one-element list holding its profile type's
     * name.
     */
    private fun createListingFragment(screen: INBOX_SCREEN, type: ProfileTypeConstants): Fragment {
        val fragment = MultiInboxListingFragmentV2()
        fragment.arguments = Bundle().apply {
            putString("inbox_screen", screen.toString())
            putStringArrayList("profile_types", arrayListOf(type.name))
        }
        return fragment
    }

    /**
     * For example, position 2 gives "inbox_tab_2".
     */
    private fun tagOf(position: Int) = "inbox_tab_$position"

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onViewCreated.
        outState.putInt(KEY_POSITION, currentPosition)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // From here on, setTabPosition only stores the position.
        binding = null
    }

    companion object {
        private const val KEY_POSITION = "current_tab_position"
    }
}
