/*
 * Lists the names of profiles of one ProfileTypeConstants, read from the arguments, with the data
 * coming from the injected PagedProfiles. onCreate injects and asks for a refresh. The view
 * observes pagedProfiles.live(type), hands each resource's list to NamesAdapter, and calls
 * loadMore when the list is scrolled to its bottom. A single message view covers the empty, error
 * and no-type cases. Every one of these steps depends on getProfileType, so without a valid type
 * argument nothing is loaded.
 */
package com.zalvara.android.ui.matches.revamp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bengalishaadi.android.R
import com.justadeveloper96.helpers.arch.Status
import com.zalvara.android.databinding.FragmentMatches2Binding
import com.zalvara.android.databinding.ItemMatchNameBinding
import com.zalvara.android.di.AppComponentInjector
import com.zalvara.android.repo.profile.PagedProfiles
import com.zalvara.android.repo.profile.data.ProfileSummary
import com.zalvara.android.ui.matches.BaseFragment
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import javax.inject.Inject

/**
 * The profiles of one type, by name, a page at a time as the list is scrolled to its end.
 */
class MatchesFragment2 : BaseFragment() {

    @Inject
    lateinit var pagedProfiles: PagedProfiles

    private var binding: FragmentMatches2Binding? = null
    private val adapter = NamesAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to come before the refresh below, because pagedProfiles is lateinit and
        // reading it earlier throws.
        AppComponentInjector.getComponent().inject(this)
        // With no valid type argument, no refresh is requested.
        getProfileType()?.let { pagedProfiles.refresh(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentMatches2Binding.inflate(inflater, container, false)
        // The binding is kept in a field so showMessage and hideMessage can reach it; it is
        // cleared in onDestroyView.
        this.binding = binding
        binding.rvMatches.layoutManager = LinearLayoutManager(requireContext())
        binding.rvMatches.adapter = adapter
        binding.rvMatches.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false when the list cannot move further down. That
                // holds on any scroll event that ends at the bottom, so loadMore can be called
                // more than once for the same position.
                if (!recyclerView.canScrollVertically(1)) getProfileType()?.let { pagedProfiles.loadMore(it) }
            }
        })
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // showMessage returns Unit, so this shows the empty message and leaves onViewCreated
        // without observing anything.
        val type = getProfileType() ?: return showMessage(R.string.matches_empty)
        // Observing through viewLifecycleOwner stops updates once the view is destroyed.
        pagedProfiles.live(type).observe(viewLifecycleOwner) { resource ->
            val profiles = resource.data?.data.orEmpty()
            adapter.set(profiles)
            // The order decides the message. A non-empty list hides it even on ERROR. An empty
            // list shows the error text on ERROR and the empty text on SUCCESS. An empty list in
            // any other status, such as LOADING, leaves the message as it was.
            when {
                profiles.isNotEmpty() -> hideMessage()
                resource.status == Status.ERROR -> showMessage(R.string.matches_error)
                resource.status == Status.SUCCESS -> showMessage(R.string.matches_empty)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun showMessage(message: Int) {
        // After onDestroyView the binding is null, and nothing is shown.
        binding?.tvMatchesMessage?.apply {
            setText(message)
            visibility = View.VISIBLE
        }
    }

    private fun hideMessage() {
        binding?.tvMatchesMessage?.visibility = View.GONE
    }

    /**
     * Turns the stored enum name back into the constant. A missing name or one that matches no
     * constant gives null.
     */
    override fun getProfileType(): ProfileTypeConstants? =
        arguments?.getString(ARG_PROFILE_TYPE)?.let { name ->
            ProfileTypeConstants.values().firstOrNull { it.name == name }
        }

    /**
     * Keeps only the profile names, one TextView row per name.
     */
    private class NamesAdapter : RecyclerView.Adapter<NamesAdapter.NameHolder>() {
        val names = mutableListOf<String>()

        fun set(profiles: List<ProfileSummary>) {
            names.clear()
            names.addAll(profiles.map { it.name })
            // Every row is redrawn on each update.
            notifyDataSetChanged()
        }

        /**
         * The root of the row layout is used as the holder's TextView.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            NameHolder(ItemMatchNameBinding.inflate(LayoutInflater.from(parent.context), parent, false).root)

        override fun onBindViewHolder(holder: NameHolder, position: Int) {
            holder.name.text = names[position]
        }

        override fun getItemCount() = names.size

        class NameHolder(val name: TextView) : RecyclerView.ViewHolder(name)
    }

    companion object {
        const val ARG_PROFILE_TYPE = "profile_type"
        const val ARG_PROFILE_ID = "profile_id"
        const val ARG_FROM_LISTING = "from_listing"

        /**
         * The arguments use the same keys as MatchesActivity2's extras, which overwrite them.
         */
        fun newInstance(type: ProfileTypeConstants?, profileId: String?, fromListing: Boolean): MatchesFragment2 =
            MatchesFragment2().apply {
                // A null type is stored as a null name, which getProfileType turns back into null,
                // so the screen shows the empty message.
                arguments = bundleOf(
                    ARG_PROFILE_TYPE to type?.name,
                    ARG_PROFILE_ID to profileId,
                    ARG_FROM_LISTING to fromListing
                )
            }
    }
}
