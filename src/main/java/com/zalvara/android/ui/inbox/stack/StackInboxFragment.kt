/*
 * Shows received requests one card at a time. onViewCreated wires the buttons, starts collecting
 * the view model's states and calls start. onViewStateChanged then switches a card area between
 * card, message and shimmer through showOnly. Loaded ids live in profileIds, indexed by the view
 * model's stack position, and each accept or decline advances that position and draws the next
 * card. An empty stack shows a message whose button, or a one-time automatic redirect, moves the
 * member through the nearest IExtNavigationManager. Parents learn of accepts, declines and empty
 * states through the ICan interfaces.
 */
package com.zalvara.android.ui.inbox.stack

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bengalishaadi.android.R
import com.squareup.picasso.Picasso
import com.zalvara.android.databinding.FragmentStackInboxBinding
import com.zalvara.android.di.AppComponentInjector
import com.zalvara.android.repo.profile.ProfileRepository
import com.zalvara.android.repo.profile.data.ProfileSummary
import com.zalvara.android.ui.inbox.received.switcher.ICanSwitchToInboxQR
import com.zalvara.android.ui.inbox.refine.InboxRefineBottomSheet
import com.zalvara.android.ui.inbox.stack.InboxEmptyNavigationUseCase.Status
import com.zalvara.android.ui.inbox.stack.StackInboxViewModel.Actions
import com.zalvara.android.ui.inbox.stack.StackInboxViewState.*
import com.zalvara.android.ui.matches.BaseFragment
import com.zalvara.android.utils.constants.ActivityResponseConstants.SUBMIT_TYPE
import com.zalvara.android.utils.constants.AppConstants.REQUEST_SUB_TABS
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The received requests one card at a time; the view model's states decide what shows. */
open class StackInboxFragment : BaseFragment(), ICanRefreshStack, IStackInbox.IStackEventListener {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var profileRepository: ProfileRepository

    private lateinit var viewModel: StackInboxViewModel
    private lateinit var binding: FragmentStackInboxBinding

    /**
     * Ids from the latest LoadProfileState. Until one arrives the list is empty, so
     * takeAppropriateAction returns without acting.
     */
    private var profileIds: List<String> = emptyList()
    /**
     * The card action in progress. While it is active, further taps are dropped, so one card
     * cannot be acted on twice.
     */
    private var actionJob: Job? = null
    /**
     * A pending automatic redirect. refreshStack cancels it, and a newer empty state replaces it.
     */
    private var redirectJob: Job? = null
    /**
     * Set once an automatic redirect has run, so later empty states only show the message.
     * refreshStack clears it.
     */
    private var autoRedirected = false

    /**
     * False when the argument is absent. Subclasses may override this default.
     */
    protected open fun isFilteredOutAllowed(): Boolean = arguments?.getBoolean(ARG_ALLOW_FILTERED_OUT) == true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppComponentInjector.getComponent().inject(this)
        // The view model is scoped to this fragment, so it survives view recreation but not the
        // fragment itself.
        viewModel = ViewModelProvider(this, viewModelFactory)[StackInboxViewModel::class.java]
        // Set before start() runs, so the first load already knows whether filtered-out requests
        // may follow.
        viewModel.allowFilterOutProfiles(isFilteredOutAllowed())
        // The view model may call back after the view is gone; showAcceptCelebrationFree checks
        // for that.
        viewModel.setExternalEventListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentStackInboxBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            stackCard.btnStackAccept.setOnClickListener { onCardAction(SUBMIT_TYPE.ACCEPT) }
            stackCard.btnStackDecline.setOnClickListener { onCardAction(SUBMIT_TYPE.DECLINE) }
            stackCard.btnStackBlock.setOnClickListener { onCardAction(SUBMIT_TYPE.BLOCK_MISUSE) }
            btnStackFilter.setOnClickListener { viewModel.setAction(Actions.OpenFilterAction) }
            // Does nothing when the parent is not an ICanSwitchToInboxQR.
            btnStackList.setOnClickListener { (parentFragment as? ICanSwitchToInboxQR)?.switchToListing() }
            btnStackDemoDone.setOnClickListener {
                stackDemo.isVisible = false
                viewModel.setAction(Actions.StackDemoFinishedAction)
            }
        }
        // The state flow keeps nothing for late collectors.
        viewLifecycleOwner.lifecycleScope.launch { subscribeToViewState(viewModel) }
        viewModel.start()
    }

    override fun refreshStack() {
        // Clears the one-time flag, so an empty result after this refresh may redirect again.
        autoRedirected = false
        redirectJob?.cancel()
        // A parent may call this while the view is gone. In that case only the view model
        // restarts.
        if (view != null) showOnly(binding.stackShimmer)
        viewModel.start()
    }

    private fun onCardAction(type: SUBMIT_TYPE) {
        // Taps that arrive while an action is running are dropped, not queued.
        if (actionJob?.isActive == true) return
        actionJob = viewLifecycleOwner.lifecycleScope.launch { takeAppropriateActionAfterDelay(type.ordinal) }
    }

    /** [actionTaken]: a [SUBMIT_TYPE] ordinal. */
    internal suspend fun takeAppropriateAction(actionTaken: Int?) {
        // Returns quietly when the position is past the loaded ids, for example position 5 when 5
        // ids are loaded.
        val profileId = profileIds.getOrNull(viewModel.getCurrentStackPosition()) ?: return
        val input = IStackInbox.InputsForProfileActionV2(profileId)
        when (actionTaken) {
            SUBMIT_TYPE.ACCEPT.ordinal -> {
                viewModel.acceptProfile(input)
                (parentFragment as? ICanListenStackAccept)?.onAcceptOnStack(profileId)
            }
            SUBMIT_TYPE.DECLINE.ordinal -> {
                viewModel.declineProfile(input)
                (parentFragment as? ICanListenStackDecline)?.onDeclinedOnStack(profileId)
            }
            SUBMIT_TYPE.BLOCK_MISUSE.ordinal -> {
                // On a failure the card stays.
                if (runCatching { profileRepository.block(profileId) }.isSuccess) blockActionAfterDelay(viewModel)
                // Block returns early, so the position does not advance. The card at the current
                // position is redrawn whether or not the block succeeded.
                return showCard(viewModel.getCurrentStackPosition())
            }
        }
        // Accept, decline and any other value, null included, advance by one. For example, from
        // position 2, position 3 is stored and its card shown, or the shimmer if no fourth id is
        // loaded.
        val next = viewModel.getCurrentStackPosition() + 1
        viewModel.setCurrentPosition(next)
        showCard(next)
    }

    internal fun updateHeader() {
        // Reads the count from the view model, while CountChangeState carries its own count.
        binding.txtStackCount.text = countText(viewModel.getHeaderCount())
    }

    /** Runs only while the view exists. */
    internal fun onViewStateChanged(state: StackInboxViewState) {
        with(binding) {
            when (state) {
                // A loading state that arrives while a card is visible keeps the card instead of
                // flashing the shimmer.
                LoadingState -> if (!stackCard.root.isVisible) showOnly(stackShimmer)
                ShowShimmer -> showOnly(stackShimmer)
                HideShimmer -> stackShimmer.isVisible = false
                ShowHeader -> stackHeader.isVisible = true
                HideHeader -> stackHeader.isVisible = false
                // showOnly hides the checking text, so that text is made visible only after the
                // call.
                CheckingFilteredOut -> {
                    showOnly(stackShimmer)
                    txtStackChecking.isVisible = true
                }
                is LoadProfileState -> {
                    // The whole list is replaced, then the card at the view model's current
                    // position is drawn.
                    profileIds = state.profiles
                    showCard(viewModel.getCurrentStackPosition())
                }
                is CountChangeState -> {
                    txtStackCount.text = countText(state.count)
                    imgStackFilterIndicator.isVisible = state.isRefineEnabled
                    btnStackFilter.isEnabled = state.enableFilterButton
                }
                is EmptyProfileList -> showEmpty(state.status, autoRedirect = true)
                is EmptyProfileListNow -> showEmpty(state.status, autoRedirect = false)
                is ExhaustedRefineCase -> showMessage(
                    getString(R.string.stack_exhausted_title, state.type.name),
                    R.string.stack_see_all,
                    RefineEmptyStackClickListener(this@StackInboxFragment) { viewModel.setAction(Actions.CancelRefineAction) }
                )
                is ShowFilters -> InboxRefineBottomSheet.newInstance(state.selected.name, state.options)
                    .apply { refineListener = { viewModel.setAction(Actions.Refine(it)) } }
                    .show(childFragmentManager, REFINE_SHEET_TAG)
                ShowStackDemo -> stackDemo.isVisible = true
                ShowTooltipForSwitcher -> {
                    txtStackTooltip.isVisible = true
                    viewModel.setAction(Actions.ShownTooltipForSwitcher)
                }
                is ErrorState -> showMessage(state.message ?: getString(R.string.stack_error), R.string.stack_retry) { refreshStack() }
            }
        }
    }

    /** The card at [position], or the shimmer until it is loaded. */
    private fun showCard(position: Int) {
        val profileId = profileIds.getOrNull(position)
        // Past the loaded ids, for example when the last card was answered and no further page has
        // arrived.
        if (profileId == null) {
            // An end-of-stack message just shown stays.
            if (!binding.stackMessage.isVisible) showOnly(binding.stackShimmer)
            return
        }
        val card = binding.stackCard
        // Reads only the repository's cache; an id with no cached summary shows the id itself as
        // the name.
        val profile = profileRepository.cached(profileId)
        card.txtStackName.text = profile?.name ?: profileId
        // Without a photo (null) the placeholder stays.
        Picasso.with(context).load(profile?.photo?.ifBlank { null })
            .placeholder(R.drawable.ic_stack_card_placeholder)
            .into(card.imgStackPhoto)
        showOnly(card.root)
    }

    /**
     * Serves both empty states. EmptyProfileList passes autoRedirect true and EmptyProfileListNow
     * passes false, so only the former can move the member without a tap.
     */
    private fun showEmpty(status: Status, autoRedirect: Boolean) {
        (parentFragment as? ICanSwitchToInboxQR)?.onEmptyState()
        // NAVIGATE_TO_FILTERED_OUT and NONE have no target. The button then refreshes, and no
        // redirect is scheduled.
        val target = target(status)
        showMessage(getString(R.string.stack_empty_title), target?.first ?: R.string.stack_refresh) {
            if (target != null) redirect(target.second) else refreshStack()
        }
        // At most one automatic redirect happens until refreshStack clears autoRedirected. A
        // second EmptyProfileList after a redirect only shows the message.
        if (!autoRedirect || autoRedirected || target == null) return
        // A newer empty state replaces a pending redirect instead of adding a second one.
        redirectJob?.cancel()
        redirectJob = viewLifecycleOwner.lifecycleScope.launch {
            runTimeOutAfterDelay {
                // Set before the move, so an empty state emitted during the redirect cannot
                // schedule another.
                autoRedirected = true
                redirect(target.second)
                // The view model is told only after the redirect has been attempted.
                viewModel.onAutoRedirectForEmptyStateComplete()
            }
        }
    }

    private fun showMessage(title: String, action: Int, onAction: View.OnClickListener) = with(binding) {
        txtStackMessageTitle.text = title
        btnStackMessageAction.setText(action)
        btnStackMessageAction.setOnClickListener(onAction)
        showOnly(stackMessage)
    }

    /** Shows [view] in the card area, hiding the other two. */
    private fun showOnly(view: View) = with(binding) {
        // The checking text sits outside the three views and is hidden on every switch.
        txtStackChecking.isVisible = false
        // Compared by identity, so passing a view other than these three hides all of them.
        listOf(stackCard.root, stackMessage, stackShimmer).forEach { it.isVisible = it === view }
    }

    /** The empty state's button label and where it sends the member; null: nowhere. */
    private fun target(status: Status): Pair<Int, (IExtNavigationManager) -> Unit>? = when (status) {
        Status.NAVIGATE_TO_INBOX -> R.string.stack_go_inbox to { it.redirectTo(REQUEST_SUB_TABS.INBOX) }
        Status.NAVIGATE_TO_ACCEPTED -> R.string.stack_go_accepted to { it.redirectTo(REQUEST_SUB_TABS.ACCEPTED) }
        // The sent tab is reached through REQUEST_SUB_TABS.REQUEST.
        Status.NAVIGATE_TO_SENT -> R.string.stack_go_sent to { it.redirectTo(REQUEST_SUB_TABS.REQUEST) }
        Status.NAVIGATE_TO_MATCHES -> R.string.stack_go_matches to { it.redirectToMatches() }
        else -> null
    }

    /**
     * Prefers the parent fragment over the activity. If neither implements IExtNavigationManager,
     * the move is skipped without notice.
     */
    private fun redirect(move: (IExtNavigationManager) -> Unit) {
        (parentFragment as? IExtNavigationManager ?: activity as? IExtNavigationManager)?.let(move)
    }

    override fun showAcceptCelebrationFree(data: ProfileSummary) {
        // The view model may call this after the view is destroyed; then no dialog is shown.
        if (view == null) return
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.stack_celebration_message, data.name))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * count picks the plural form and also fills in the number, for example 1 gives the singular
     * text with 1.
     */
    private fun countText(count: Int) = resources.getQuantityString(R.plurals.stack_request_count, count, count)

    companion object {
        // Key of the Boolean argument read by isFilteredOutAllowed.
        const val ARG_ALLOW_FILTERED_OUT = "argument_allow_filteredout_profile"
        // Tag of the refine sheet in childFragmentManager.
        const val REFINE_SHEET_TAG = "stack_refine_bottomsheet"
    }
}
