package com.zalvara.android.ui.inbox.stack

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bengalishaadi.android.R
import com.squareup.picasso.Picasso
import com.zalvara.android.databinding.FragmentStackInboxBinding
import com.zalvara.android.di.AppComponentInjector
import com.zalvara.android.repo.profile.ProfileRepository
import com.zalvara.android.repo.profile.data.ProfileSummary
import com.zalvara.android.tracking.metadata.SCREEN
import com.zalvara.android.tracking.metadata.TAB
import com.zalvara.android.ui.inbox.received.switcher.ICanSwitchToInboxQR
import com.zalvara.android.ui.inbox.refine.InboxRefineBottomSheet
import com.zalvara.android.ui.inbox.stack.InboxEmptyNavigationUseCase.Status
import com.zalvara.android.ui.inbox.stack.StackInboxViewModel.Actions
import com.zalvara.android.ui.inbox.stack.StackInboxViewModel.RefineType
import com.zalvara.android.ui.matches.BaseFragment
import com.zalvara.android.ui.profile.detail.data.GenderEnum
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import com.zalvara.android.ui.profile.detail.data.getHimOrHer
import com.zalvara.android.utils.constants.ActivityResponseConstants.SUBMIT_TYPE
import com.zalvara.android.utils.constants.AppConstants
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The received requests one card at a time. The view model decides what is shown (its states
 * arrive in [onViewStateChanged]); this screen shows the card at the view model's position and
 * moves that position on when the member accepts, declines or blocks.
 */
open class StackInboxFragment : BaseFragment(), ICanRefreshStack, IStackInbox.IStackEventListener {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var profileRepository: ProfileRepository

    private lateinit var viewModel: StackInboxViewModel

    private var _binding: FragmentStackInboxBinding? = null
    private val binding get() = _binding!!

    /** The ids loaded so far for the listing on show. */
    private var profileIds: List<String> = emptyList()
    private var profileType: ProfileTypeConstants = ProfileTypeConstants.received_inbox
    private var actionJob: Job? = null
    private var redirectJob: Job? = null

    /** Set once the empty inbox has sent the member elsewhere, so it does so only once. */
    private var autoRedirected = false
    private var celebrationDialog: AlertDialog? = null

    override fun getScreenID(): SCREEN = SCREEN.INBOX
    override fun getTabID(): TAB = TAB.INVITATIONS
    override fun getProfileType(): ProfileTypeConstants = profileType
    override fun getTAG(): String = "StackInboxFragment"

    /** Whether the stack moves on to the filtered-out requests once the inbox runs out. */
    protected open fun isFilteredOutAllowed(): Boolean =
        arguments?.getBoolean(ARG_ALLOW_FILTERED_OUT, false) ?: false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppComponentInjector.getComponent().inject(this)
        arguments?.getStringArrayList(ARG_PROFILE_TYPES)?.firstOrNull()?.let {
            profileType = ProfileTypeConstants.valueOf(it)
        }
        viewModel = ViewModelProvider(this, viewModelFactory)[StackInboxViewModel::class.java]
        viewModel.allowFilterOutProfiles(isFilteredOutAllowed())
        viewModel.setExternalEventListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentStackInboxBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.stackCard.btnStackAccept.setOnClickListener { onCardAction(SUBMIT_TYPE.ACCEPT) }
        binding.stackCard.btnStackDecline.setOnClickListener { onCardAction(SUBMIT_TYPE.DECLINE) }
        binding.stackCard.btnStackBlock.setOnClickListener { onCardAction(SUBMIT_TYPE.BLOCK_MISUSE) }
        binding.btnStackFilter.setOnClickListener { viewModel.setAction(Actions.OpenFilterAction) }
        binding.btnStackList.setOnClickListener {
            binding.txtStackTooltip.visibility = View.GONE
            (parentFragment as? ICanSwitchToInboxQR)?.switchToListing()
        }
        binding.txtStackTooltip.setOnClickListener { it.visibility = View.GONE }
        binding.btnStackDemoDone.setOnClickListener {
            binding.stackDemo.visibility = View.GONE
            viewModel.setAction(Actions.StackDemoFinishedAction)
        }
        // The state flow keeps nothing for late collectors, so collection starts before start().
        viewLifecycleOwner.lifecycleScope.launch { subscribeToViewState(viewModel) }
        viewModel.start()
    }

    override fun onDestroyView() {
        celebrationDialog?.dismiss()
        celebrationDialog = null
        _binding = null
        super.onDestroyView()
    }

    override fun refreshStack() {
        autoRedirected = false
        redirectJob?.cancel()
        if (_binding != null) showOnly(binding.stackShimmer)
        viewModel.start()
    }

    private fun onCardAction(type: SUBMIT_TYPE) {
        if (actionJob?.isActive == true) return
        setCardButtonsEnabled(false)
        actionJob = viewLifecycleOwner.lifecycleScope.launch { takeAppropriateActionAfterDelay(type.ordinal) }
    }

    /** [actionTaken] is a [SUBMIT_TYPE] ordinal: ACCEPT, DECLINE or BLOCK_MISUSE. */
    internal suspend fun takeAppropriateAction(actionTaken: Int?) {
        val profileId = profileIds.getOrNull(viewModel.getCurrentStackPosition()) ?: return
        when (actionTaken) {
            SUBMIT_TYPE.ACCEPT.ordinal -> {
                viewModel.acceptProfile(IStackInbox.InputsForProfileActionV2(profileId))
                (parentFragment as? ICanListenStackAccept)?.onAcceptOnStack(profileId)
                moveToNextCard()
            }
            SUBMIT_TYPE.DECLINE.ordinal -> {
                viewModel.declineProfile(IStackInbox.InputsForProfileActionV2(profileId))
                (parentFragment as? ICanListenStackDecline)?.onDeclinedOnStack(profileId)
                moveToNextCard()
            }
            SUBMIT_TYPE.BLOCK_MISUSE.ordinal -> {
                val blocked = try {
                    profileRepository.block(profileId)
                    true
                } catch (e: Exception) {
                    false
                }
                if (!blocked) {
                    toast(R.string.stack_block_failed)
                    setCardButtonsEnabled(true)
                    return
                }
                toast(R.string.stack_member_blocked)
                blockActionAfterDelay(viewModel)
                showCard(viewModel.getCurrentStackPosition())
            }
        }
    }

    private fun moveToNextCard() {
        val next = viewModel.getCurrentStackPosition() + 1
        viewModel.setCurrentPosition(next)
        showCard(next)
    }

    internal fun updateHeader() {
        _binding?.txtStackCount?.text = countText(viewModel.getHeaderCount())
    }

    internal fun onViewStateChanged(state: StackInboxViewState) {
        if (_binding == null) return
        when (state) {
            is StackInboxViewState.LoadingState ->
                if (binding.stackCard.root.visibility != View.VISIBLE) showOnly(binding.stackShimmer)
            is StackInboxViewState.ShowShimmer -> {
                binding.txtStackChecking.visibility = View.GONE
                showOnly(binding.stackShimmer)
            }
            is StackInboxViewState.HideShimmer -> binding.stackShimmer.visibility = View.GONE
            is StackInboxViewState.ShowHeader -> binding.stackHeader.visibility = View.VISIBLE
            is StackInboxViewState.HideHeader -> binding.stackHeader.visibility = View.GONE
            is StackInboxViewState.CheckingFilteredOut -> {
                binding.txtStackChecking.visibility = View.VISIBLE
                showOnly(binding.stackShimmer)
            }
            is StackInboxViewState.LoadProfileState -> {
                profileIds = state.profiles
                profileType = state.type
                binding.txtStackChecking.visibility = View.GONE
                showCard(viewModel.getCurrentStackPosition())
            }
            is StackInboxViewState.CountChangeState -> {
                binding.txtStackCount.text = countText(state.count)
                binding.imgStackFilterIndicator.visibility = if (state.isRefineEnabled) View.VISIBLE else View.GONE
                binding.btnStackFilter.isEnabled = state.enableFilterButton
            }
            is StackInboxViewState.EmptyProfileList -> {
                showEmpty(state.status)
                if (!autoRedirected && state.status.navigates()) {
                    redirectJob?.cancel()
                    redirectJob = viewLifecycleOwner.lifecycleScope.launch {
                        runTimeOutAfterDelay {
                            autoRedirected = true
                            redirect(state.status)
                            viewModel.onAutoRedirectForEmptyStateComplete()
                        }
                    }
                }
            }
            is StackInboxViewState.EmptyProfileListNow -> showEmpty(state.status)
            is StackInboxViewState.ExhaustedRefineCase -> showMessage(
                getString(R.string.stack_exhausted_title, refineLabel(state.type)),
                getString(R.string.stack_exhausted_message),
                getString(R.string.stack_see_all),
                RefineEmptyStackClickListener(this) { viewModel.setAction(Actions.CancelRefineAction) }
            )
            is StackInboxViewState.ShowFilters -> {
                val sheet = InboxRefineBottomSheet.newInstance(state.selected.name, state.options)
                sheet.refineListener = { viewModel.setAction(Actions.Refine(it)) }
                sheet.show(childFragmentManager, REFINE_SHEET_TAG)
            }
            is StackInboxViewState.ShowStackDemo -> binding.stackDemo.visibility = View.VISIBLE
            is StackInboxViewState.ShowTooltipForSwitcher -> {
                binding.txtStackTooltip.visibility = View.VISIBLE
                viewModel.setAction(Actions.ShownTooltipForSwitcher)
            }
            is StackInboxViewState.ErrorState -> showMessage(
                getString(R.string.stack_error_title),
                state.message ?: getString(R.string.stack_error_message),
                getString(R.string.stack_retry)
            ) { refreshStack() }
        }
    }

    /** Shows the card at [position], or the shimmer while nothing is loaded there yet. */
    private fun showCard(position: Int) {
        val binding = _binding ?: return
        val profileId = profileIds.getOrNull(position)
        if (profileId == null) {
            showOnly(binding.stackShimmer)
            return
        }
        val card = binding.stackCard
        val profile = profileRepository.cached(profileId)
        card.txtStackName.text = profile?.name ?: profileId
        card.txtStackDetails.text = profile?.let { details(it) } ?: ""
        val photo = profile?.photo
        if (photo.isNullOrBlank()) {
            card.imgStackPhoto.setImageResource(R.drawable.ic_stack_card_placeholder)
        } else {
            Picasso.with(requireContext()).load(photo)
                .placeholder(R.drawable.ic_stack_card_placeholder)
                .into(card.imgStackPhoto)
        }
        setCardButtonsEnabled(true)
        card.root.visibility = View.VISIBLE
        binding.stackMessage.visibility = View.GONE
    }

    private fun details(profile: ProfileSummary): String =
        listOf(getString(R.string.stack_age_years, profile.age), profile.height, profile.religion, profile.occupation, profile.city)
            .filterNot { it.isNullOrBlank() }
            .joinToString(", ")

    private fun showEmpty(status: Status) {
        (parentFragment as? ICanSwitchToInboxQR)?.onEmptyState()
        val (body, action) = when (status) {
            Status.NAVIGATE_TO_INBOX -> R.string.stack_empty_inbox to R.string.stack_go_inbox
            Status.NAVIGATE_TO_ACCEPTED -> R.string.stack_empty_accepted to R.string.stack_go_accepted
            Status.NAVIGATE_TO_SENT -> R.string.stack_empty_sent to R.string.stack_go_sent
            Status.NAVIGATE_TO_MATCHES -> R.string.stack_empty_matches to R.string.stack_go_matches
            else -> R.string.stack_empty_none to R.string.stack_refresh
        }
        showMessage(getString(R.string.stack_empty_title), getString(body), getString(action)) {
            if (status.navigates()) redirect(status) else refreshStack()
        }
    }

    private fun showMessage(title: String, body: String, action: String, onAction: View.OnClickListener) {
        binding.txtStackMessageTitle.text = title
        binding.txtStackMessageBody.text = body
        binding.btnStackMessageAction.text = action
        binding.btnStackMessageAction.setOnClickListener(onAction)
        showOnly(binding.stackMessage)
    }

    /** Shows [view] in the card area and hides the other two. */
    private fun showOnly(view: View) {
        listOf(binding.stackCard.root, binding.stackMessage, binding.stackShimmer).forEach {
            it.visibility = if (it === view) View.VISIBLE else View.GONE
        }
    }

    private fun Status.navigates() = this == Status.NAVIGATE_TO_INBOX || this == Status.NAVIGATE_TO_ACCEPTED ||
        this == Status.NAVIGATE_TO_SENT || this == Status.NAVIGATE_TO_MATCHES

    /** The parent fragment takes precedence over the activity; with neither, nothing happens. */
    private fun redirect(status: Status) {
        val navigator = parentFragment as? IExtNavigationManager ?: activity as? IExtNavigationManager ?: return
        when (status) {
            Status.NAVIGATE_TO_INBOX -> navigator.redirectTo(AppConstants.REQUEST_SUB_TABS.INBOX)
            Status.NAVIGATE_TO_SENT -> navigator.redirectTo(AppConstants.REQUEST_SUB_TABS.REQUEST)
            Status.NAVIGATE_TO_ACCEPTED -> navigator.redirectTo(AppConstants.REQUEST_SUB_TABS.ACCEPTED)
            Status.NAVIGATE_TO_MATCHES -> navigator.redirectToMatches()
            else -> Unit
        }
    }

    override fun showAcceptCelebrationFree(data: ProfileSummary) {
        if (_binding == null || !isAdded) return
        celebrationDialog?.dismiss()
        val himOrHer = GenderEnum.getEnum(data.gender).getHimOrHer()
        celebrationDialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.stack_celebration_title)
            .setMessage(getString(R.string.stack_celebration_message, data.name, himOrHer))
            .setPositiveButton(R.string.stack_ok, null)
            .show()
    }

    private fun refineLabel(type: RefineType): String = getString(
        when (type) {
            RefineType.all -> R.string.stack_refine_all
            RefineType.premium -> R.string.stack_refine_premium
            RefineType.filtered -> R.string.stack_refine_filtered
            RefineType.preferred -> R.string.stack_refine_preferred
            RefineType.expiring -> R.string.stack_refine_expiring
        }
    )

    private fun countText(count: Int) = resources.getQuantityString(R.plurals.stack_request_count, count, count)

    private fun setCardButtonsEnabled(enabled: Boolean) {
        val card = _binding?.stackCard ?: return
        card.btnStackAccept.isEnabled = enabled
        card.btnStackDecline.isEnabled = enabled
        card.btnStackBlock.isEnabled = enabled
    }

    private fun toast(message: Int) {
        context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }

    companion object {
        const val ARG_ALLOW_FILTERED_OUT = "argument_allow_filteredout_profile"
        const val ARG_PROFILE_TYPES = "profile_types"
        const val REFINE_SHEET_TAG = "stack_refine_bottomsheet"
    }
}
