/*
 * Hosts the received-inbox area: one child fragment in the fragStack container, either the swipe
 * stack or the received listing as picked by the "param1" argument, above an expiring-interests
 * card at the bottom. Swipe accept and decline callbacks from the child, and clicks on the card or
 * its respond button, become actions on ExpiringInterestViewModel. The view model's event flow is
 * collected while the view is started. The public show, animate and count methods update the
 * card's avatar stack, text and position. Empty-state, switching and navigation callbacks are
 * passed up to the parent fragment or the activity. onCreate must run before onCreateView, because
 * it injects the dependencies and builds the view model that the later steps use.
 */
package com.zalvara.android.ui.inbox.stack

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.bengalishaadi.android.R
import com.zalvara.android.databinding.FragmentStackInboxContainerBinding
import com.zalvara.android.data.preference.AppPreferenceHelper
import com.zalvara.android.data.preference.getGender
import com.zalvara.android.di.AppComponentInjector
import com.zalvara.android.usecase.inbox.InboxFilterCase
import com.zalvara.android.tracking.metadata.SCREEN
import com.zalvara.android.tracking.metadata.TAB
import com.zalvara.android.ui.inbox.expiring.ExpiringInterestCase
import com.zalvara.android.ui.inbox.expiring.ExpiringInterestViewModel
import com.zalvara.android.ui.inbox.expiring.layers.ExpiringInterestCoachMarkBottomSheet
import com.zalvara.android.ui.inbox.expiring.listing.ExpiringListInboxActivity
import com.zalvara.android.ui.inbox.expiring.listing.v1.ICanDecrementCount
import com.zalvara.android.ui.inbox.received.revamp.INBOX_SCREEN
import com.zalvara.android.ui.inbox.received.revamp.v2.MultiInboxListingFragmentV2
import com.zalvara.android.ui.inbox.received.switcher.ICanSwitchToInboxQR
import com.zalvara.android.ui.matches.BaseFragment
import com.zalvara.android.ui.matches.revamp.ICanProvideCurrentFragmentInPager
import com.zalvara.android.ui.profile.detail.data.GenderEnum
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import com.zalvara.android.utils.constants.AppConstants
import com.zalvara.android.utils.tracking.ProjectTracking
import com.zalvara.android.utils.tracking.snow_plow.Schema
import com.zalvara.android.utils.tracking.snow_plow.SnowPlowKafkaTracker
import com.zalvara.android.utils.transformation.CircleCropTransformation
import com.squareup.picasso.Picasso

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/**
 * Implements the stack and navigation listener interfaces so that child fragments can report
 * swipes and reach the parent screen through this container.
 */
class ExpiringInboxContainerFragment : BaseFragment(), ICanListenStackAccept,
    ICanListenStackDecline, IExtNavigationManager, ICanSwitchToInboxQR, ICanProvideCurrentFragmentInPager,
    ICanDecrementCount {

    override fun getScreenID(): SCREEN = SCREEN.INBOX
    override fun getTabID(): TAB = TAB.INVITATIONS

    /**
     * Returned from getTAG.
     */
    private val TAG = "StackCFrag"
    /**
     * Picks which child is committed in onCreateView; onCreate overwrites it from the "param1"
     * argument.
     */
    private var mParamFragmentType: SupportedFragment  = SupportedFragment.inbox_stack
    private var param2: String? = null
    /**
     * Set by canAnimateImageStack and cleared in onStart, so the first image-stack update after
     * each start never plays the avatar animation.
     */
    private var canAnimate: Boolean = false
    private lateinit var mBinding: FragmentStackInboxContainerBinding
    private lateinit var mParentConstraintLayout: ConstraintLayout

    @Inject
    lateinit var projectTracking: ProjectTracking

    @Inject
    lateinit var expiringInterestCase: ExpiringInterestCase

    @Inject
    lateinit var kafkaTracker: SnowPlowKafkaTracker


    companion object {
        /**
         * Stores the enum constant's name under "param1"; onCreate turns it back with valueOf, so
         * the stored string must match a constant name exactly.
         */
        @JvmStatic
        fun newInstance(fragmentType: SupportedFragment = SupportedFragment.inbox_stack, param2: String) =
            ExpiringInboxContainerFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", fragmentType.name)
                    putString("param2", param2)
                }
            }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Built in onCreate only after injection, because the factory it needs is an injected field.
     */
    lateinit var viewModel: ExpiringInterestViewModel

    @Inject
    lateinit var preferenceHelper: AppPreferenceHelper

    ///region initializing dependencies for defining 2 fragment
    private val mStackFragment: Fragment by lazy {
        // Lazy, so this fragment object creates the stack child once and every later replace puts
        // the same instance back.
        ExpiringInterestStackFragment()
    }
    private val mInboxListingFragment: Fragment by lazy {
        // Reads inboxFiltersCase, which is injected in onCreate, so the first access must come
        // after onCreate; here it happens from onCreateView through startInboxListingFragment.
        val fragment =
            MultiInboxListingFragmentV2()
        val bundle = Bundle()
        bundle.putString("inbox_screen", INBOX_SCREEN.RECEIVED.toString())
        // Both received and filtered-out profile types are passed, so the listing covers both
        // groups.
        bundle.putStringArrayList(
            "profile_types",
            arrayListOf(
                ProfileTypeConstants.received_inbox.name,
                ProfileTypeConstants.received_filtered_out.name
            )
        )

        // The header-mode argument is added only when sticky headers are enabled; otherwise the
        // listing gets no such key at all.
        if(inboxFiltersCase.isStickyHeaderEnabled())
            bundle.putString(
                "inbox_enable_stickey_headers",
                MultiInboxListingFragmentV2.InboxListingHeaderMode.appbar.name
            )

        fragment.arguments = bundle
        fragment
    }
//endregion

    private lateinit var defaultConstraintSet: ConstraintSet
    /**
     * Both constraint sets are built in onCreateView and differ only in the bottom margin of
     * fragStack.
     */
    private lateinit var bottomBarConstraintSet: ConstraintSet
    @Inject
    lateinit var inboxFiltersCase: InboxFilterCase

    /**
     * Arms on the first call and reports true only on later ones: after onStart clears the flag,
     * the first call sets it and returns !true = false; the second call returns true at once.
     */
    private fun canAnimateImageStack(): Boolean {
        if(canAnimate) {
            return true
        }else {
            canAnimate = true
        }
    return !canAnimate
    }
    private fun loadInImageStack(imageUrl: String, view: ImageView) {
        // "placeholder" is a sentinel value rather than a URL and selects a local drawable instead
        // of a network load.
        if(imageUrl == "placeholder") {
            loadInImageStackPlaceholder(view)
            return
        }
        // The image is cropped to a circle by CircleCropTransformation with 48 before Picasso
        // loads it into the view.
        val creator = Picasso.with(context).load(imageUrl)
        creator.transform(CircleCropTransformation(48))
        creator.into(view)
    }

    private fun loadInImageStackPlaceholder(view: ImageView) {
        // The placeholder shows the opposite gender to the stored user gender: a male user gets
        // the female placeholder, and a female user gets the male one.
        val genderResource = when(preferenceHelper.getGender()) {
            GenderEnum.MALE -> R.drawable.ic_female_round_placeholder_18dp
            GenderEnum.FEMALE -> R.drawable.ic_male_round_placeholder_18dp
        }
        view.setImageResource(genderResource)
    }
    enum class SupportedFragment {
        inbox_stack, inbox_listing
    }

    override fun getProfileType(): ProfileTypeConstants = ProfileTypeConstants.received_inbox
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the defaults stay in place; a missing "param1" gives inbox_stack,
        // while a name that matches no constant makes valueOf throw IllegalArgumentException.
        arguments?.let {
            mParamFragmentType = it.getString("param1")?.let {
                SupportedFragment.valueOf(it)
            }?: SupportedFragment.inbox_stack
            param2 = it.getString("param2")
        }
        // Injection has to come before the ViewModelProvider call, which reads viewModelFactory.
        AppComponentInjector.getComponent().inject(this)
        viewModel =
            ViewModelProvider(this, viewModelFactory).get(ExpiringInterestViewModel::class.java)

    }

    override fun getTAG(): String = TAG

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mBinding = FragmentStackInboxContainerBinding.inflate(inflater, container, false)
        mParentConstraintLayout = mBinding.parentConstraintLayout
        // The child transaction is committed before subscribe, so events can arrive once the child
        // is already in fragStack.
        when(mParamFragmentType) {
            SupportedFragment.inbox_stack -> startStackFragment()
            SupportedFragment.inbox_listing -> startInboxListingFragment()
        }
        subscribe()
        // fragment container reaches the bottom of the parent
        val defaultConstraint = ConstraintSet()
        // Cloning takes the inflated layout's constraints, so each set changes only the bottom
        // connection of fragStack.
        defaultConstraint.clone(mParentConstraintLayout)
        defaultConstraint.connect(mBinding.fragStack.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
        defaultConstraintSet = defaultConstraint
        // fragment container leaves room at the bottom for the expiring bar
        val bottomConstraint = ConstraintSet()
        bottomConstraint.clone(mParentConstraintLayout)
        // ConstraintSet margins are in pixels, so 160 here is a pixel gap left for the expiring
        // card.
        bottomConstraint.connect(mBinding.fragStack.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 160)
        bottomBarConstraintSet = bottomConstraint
        return mBinding.root
    }

    private val DELAY_IMAGE_STACK = 1300L
    /**
     * Waits 1300 ms, which matches the grow phase of animateDecideLaterAvatarV2: a 300 ms start
     * delay plus its 1000 ms alpha run. The stack swap therefore lands as the shrink phase begins.
     */
    private suspend fun delayForImageStackAnimation() {
        var canDelay = false
        // canDelay becomes true only if forLollipopAndAbove runs its block; otherwise the swap
        // happens with no wait.
        forLollipopAndAbove {
            canDelay = true
        }
        if(canDelay)delay(DELAY_IMAGE_STACK)
    }

    //region animate images
    fun animateAndHideExpiringBar() {
        // Slides the card 500 px down from its resting place over 800 ms while speeding up.
        val animatorSet = AnimatorSet()
        val aVerticalAnimation = ObjectAnimator.ofFloat(
            mBinding.cardExpiringInterest,
            "translationY", 0f, 500f
        ).apply {
            interpolator = AccelerateInterpolator()
            duration = 800
        }
        animatorSet.playTogether(
            aVerticalAnimation
        )
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {
                // The card becomes GONE only on a normal end; the empty cancel handler leaves it
                // VISIBLE at its shifted position.
                mBinding.cardExpiringInterest.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        })
        animatorSet.start()

    }
    fun animateAndShowExpiringBar() {
        val animatorSet = AnimatorSet()
        // The reverse of the hide animation: it starts 500 px below and returns to 0.
        val aVerticalAnimation = ObjectAnimator.ofFloat(
            mBinding.cardExpiringInterest,
            "translationY", 500f, 0f
        ).apply {
            interpolator = AccelerateInterpolator()
            duration = 800
        }
        animatorSet.playTogether(
            aVerticalAnimation
        )
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // The card is made visible as the animation starts, so it is seen sliding in from
                // 500 px below.
                mBinding.cardExpiringInterest.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animatorSet.start()
    }
    private fun animateDecideLaterAvatarV2() {
        // Full timeline: a 300 ms wait, then scale 1→2 in 300 ms while alpha runs 0.9→1 over 1000
        // ms, then a 300 ms shrink back to 1× that fades to 0. This comes to 1600 ms in all.
        val growSet = AnimatorSet()
        growSet.startDelay = 300
        val scaleXGrow = ObjectAnimator.ofFloat(
            mBinding.imgExpiringAvatarAnimation2,
            "scaleX", 1f, 2f
        ).apply {
            duration = 300
        }
        val scaleYGrow = ObjectAnimator.ofFloat(
            mBinding.imgExpiringAvatarAnimation2,
            "scaleY", 1f, 2f
        ).apply {
            duration = 300
        }
        val alphaGrow = ObjectAnimator.ofFloat(
            mBinding.imgExpiringAvatarAnimation2,
            "alpha", 0.9f, 1f
        ).apply {
            // Being the longest child, this 1000 ms run sets how long growSet lasts, and so when
            // shrinkSet begins.
            duration = 1000
        }
        growSet.playTogether(
            scaleXGrow,
            scaleYGrow,
            alphaGrow
        )
        growSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                mBinding.imgExpiringAvatarAnimation2.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        val shrinkSet = AnimatorSet()
        val scaleXBack = ObjectAnimator.ofFloat(
            mBinding.imgExpiringAvatarAnimation2,
            "scaleX", 2f, 1f
        ).apply {
            duration = 300
        }
        val scaleYBack = ObjectAnimator.ofFloat(
            mBinding.imgExpiringAvatarAnimation2,
            "scaleY", 2f, 1f
        ).apply {
            duration = 300
        }
        val alphaBack = ObjectAnimator.ofFloat(
            mBinding.imgExpiringAvatarAnimation2,
            "alpha", 1f, 0f
        ).apply {
            duration = 300
        }
        shrinkSet.playTogether(
            scaleXBack,
            scaleYBack,
            alphaBack
        )
        val backToDefault = AnimatorSet()
        // playSequentially starts shrinkSet only after every animator in growSet has finished.
        backToDefault.playSequentially(growSet, shrinkSet)
        backToDefault.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {
                // INVISIBLE rather than GONE keeps the overlay's layout space, so the next
                // animation can reuse the view in place.
                mBinding.imgExpiringAvatarAnimation2.visibility = View.INVISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        })
        backToDefault.start()
    }
// endregion

    override fun onAcceptOnStack(profileId: String) {
        // Swipe results from the child stack go only to the view model; this fragment changes no
        // view here.
        viewModel.setAction(ExpiringInterestViewModel.Actions.StackAcceptAction(profileId))
    }

    override fun onDeclinedOnStack(profileId: String) {
        viewModel.setAction(ExpiringInterestViewModel.Actions.StackDeclineAction(profileId))
    }
    fun showExpiringInterestCoachmark(count: Int, onDismiss: () -> Unit) {
        // The coach mark is a child bottom sheet, so it is tied to this fragment's child manager
        // and lifecycle.
        ExpiringInterestCoachMarkBottomSheet.launch(onDismiss, childFragmentManager,count, "", true)
    }

    fun showExpiringBarImageStack(imageUrl: String,
                                  shouldAnimate:Boolean) {
        // canAnimateImageStack is evaluated first, so it arms the flag even when shouldAnimate is
        // false.
        if(canAnimateImageStack() && shouldAnimate)
        forLollipopAndAbove {
            loadInImageStack(imageUrl,mBinding.imgExpiringAvatarAnimation2)
            animateDecideLaterAvatarV2()
        }

        // Runs on the fragment's lifecycleScope; after the delay it hides the 2- and 3-avatar
        // groups and shows the single avatar.
        lifecycleScope.launch {
            delayForImageStackAnimation()
            mBinding.imgExpiringAvatarSize2.root.visibility = View.GONE
            mBinding.imgExpiringAvatarSize3.root.visibility = View.GONE
            mBinding.imgExpiringAvatar.visibility = View.VISIBLE
            loadInImageStack(imageUrl, mBinding.imgExpiringAvatar)
        }

    }

    fun showExpiringBarImageStackSize2(imageUrl: Pair<String, String>,
                                       shouldAnimate: Boolean) {
        // The animated overlay uses the second URL of the pair.
        if(canAnimateImageStack() && shouldAnimate)
            forLollipopAndAbove {
                loadInImageStack(imageUrl.second,mBinding.imgExpiringAvatarAnimation2)
                animateDecideLaterAvatarV2()
            }
        lifecycleScope.launch {
            delayForImageStackAnimation()
            mBinding.imgExpiringAvatarSize2.root.visibility = View.VISIBLE
            mBinding.imgExpiringAvatarSize3.root.visibility = View.GONE
            mBinding.imgExpiringAvatar.visibility = View.GONE
            // The first URL goes to imgStack1 and the second to imgStack2.
            loadInImageStack(imageUrl.first, mBinding.imgExpiringAvatarSize2.imgStack1)
            loadInImageStack(imageUrl.second, mBinding.imgExpiringAvatarSize2.imgStack2)
        }
    }

    /**
     * Needs at least two entries, or the index access throws IndexOutOfBoundsException; any
     * entries after the second are ignored.
     */
    fun toPair(list: List<String>):Pair<String, String> {
        return Pair(list[0], list[1])
    }
    fun showExpiringBarImageStackSize3(imageUrl: List<String>,
    shouldAnimate: Boolean) {
        if(canAnimateImageStack() && shouldAnimate)
            forLollipopAndAbove {
                // The overlay uses the last URL; an empty list makes last() throw
                // NoSuchElementException.
                loadInImageStack(imageUrl.last(),mBinding.imgExpiringAvatarAnimation2)
                animateDecideLaterAvatarV2()
            }
        lifecycleScope.launch {
            delayForImageStackAnimation()
            mBinding.imgExpiringAvatarSize2.root.visibility = View.GONE
            mBinding.imgExpiringAvatarSize3.root.visibility = View.VISIBLE
            mBinding.imgExpiringAvatar.visibility = View.GONE
            // Reads indexes 0, 1 and 2, so the list must hold at least three URLs; any more are
            // not shown.
            for (index in 0 until 3) {
                when(index) {
                    0 -> loadInImageStack(imageUrl[index], mBinding.imgExpiringAvatarSize3.imgStack1)
                    1 -> loadInImageStack(imageUrl[index], mBinding.imgExpiringAvatarSize3.imgStack2)
                    2 -> loadInImageStack(imageUrl[index], mBinding.imgExpiringAvatarSize3.imgStack3)
                }
            }
        }
    }

    override fun getCurrentPosition(): Int {
        // Gives -1 when the parent does not implement the pager interface.
        if(parentFragment is ICanProvideCurrentFragmentInPager) {
            return  (parentFragment as ICanProvideCurrentFragmentInPager).getCurrentPosition()
        }
        return -1
    }

    fun openExpiringList(count: Int = 0) {
        val intent = Intent(requireContext(), ExpiringListInboxActivity::class.java)
        // The count reaches the list screen as the "count" extra; it defaults to 0.
        intent.putExtra("count",count)
        // Request code 1211 must match the check in onActivityResult.
        startActivityForResult(intent, 1211, false)
        activity?.overridePendingTransition(
            R.anim.slide_in_left,
            R.anim.null_
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code for 1211, a cancelled return included, dispatches ExternalChanges.
        if(requestCode == 1211) {
            viewModel.setAction(ExpiringInterestViewModel.Actions.ExternalChanges)
        }
    }
    override fun decrementCount() {
    }

    override fun onEmptyState() {
        // When the parent does not implement ICanSwitchToInboxQR, this call and the two switch
        // calls below do nothing.
        if(parentFragment is ICanSwitchToInboxQR){
            (parentFragment as ICanSwitchToInboxQR).onEmptyState()
        }
    }

    override fun switchToListing() {
        if(parentFragment is ICanSwitchToInboxQR){
            (parentFragment as ICanSwitchToInboxQR).switchToListing()
        }
    }

    override fun switchToQR() {
        if(parentFragment is ICanSwitchToInboxQR){
            (parentFragment as ICanSwitchToInboxQR).switchToQR()
        }
    }

    private fun startInboxListingFragment() {
        val transaction = childFragmentManager.beginTransaction()

        // replace removes whatever fragment fragStack holds before adding the listing.
        transaction.replace(R.id.fragStack, mInboxListingFragment)

        transaction.commit()

    }

    private fun startStackFragment() {
        val transaction = childFragmentManager.beginTransaction()

        transaction.replace(R.id.fragStack, mStackFragment)

        transaction.commit()

    }

    fun sendRefreshStack(){
        // A child implementing both interfaces gets only refreshStack, because the else-if skips
        // refreshList.
        for(it in childFragmentManager.fragments ) {
            if(it is ICanRefreshStack)
                it.refreshStack()
           else  if(it is ICanRefreshList)
                it.refreshList()
        }
    }

    private fun subscribe() {
        // Collection pauses below STARTED and resumes when the lifecycle returns to it. flowOn
        // moves only the upstream work to IO, so the collector still touches views on the main
        // thread. Tied to the view, so a recreated view does not leave the old collector running.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.subscribe(eventJourney).flowOn(Dispatchers.IO)
                .collect(subscribeCollector(viewModel))
        }
    }

    fun setCountOnExpiringCard(expiringCount: Int, expiringTodayCount: Int = 0) {
        // The singular form is used only for exactly 1; for example 0 gives "0 Requests Expiring
        // Soon" and 1 gives "1 Request Expiring Soon".
        mBinding.txtExpiringCardCount.text = if(expiringCount != 1)"${expiringCount} Requests Expiring Soon" else "${expiringCount} Request Expiring Soon"
        if(expiringTodayCount > 0) {
            // Plural only above 1: 3 gives "3 " plus requests_expire_today, and 1 gives
            // request_expire_today. At 0 the text keeps its old value but the line is hidden
            // below.
            mBinding.txtExpiringTodayCardCount.text = if(expiringTodayCount > 1) "${expiringTodayCount} ${requireContext().getString(R.string.requests_expire_today)}" else "${expiringTodayCount} ${requireContext().getString(R.string.request_expire_today)}"
        }
        mBinding.txtExpiringTodayCardCount.visibility = if(expiringTodayCount > 0)View.VISIBLE else View.GONE
    }
    override fun redirectTo(subTab: AppConstants.REQUEST_SUB_TABS){
        // The parent fragment wins over the activity; when neither implements
        // IExtNavigationManager, nothing happens.
        if(parentFragment is IExtNavigationManager) {
            (parentFragment as IExtNavigationManager).redirectTo(subTab)
        }
        else if(activity is IExtNavigationManager) {
            (activity as IExtNavigationManager).redirectTo(subTab)
        }
    }

    override fun redirectToMatches() {
        if(parentFragment is IExtNavigationManager) {
            (parentFragment as IExtNavigationManager).redirectToMatches()
        }
        else if(activity is IExtNavigationManager) {
            (activity as IExtNavigationManager).redirectToMatches()
        }
    }


    private fun trackExpiringProject(action: String) {
        // Each event carries the action label and the current bucket from expiringInterestCase.
        kafkaTracker.track(
            Schema.generic_project_tracking_schema,
            projectTracking.getTrackingPayload(
                ProjectTracking.ProjectNames.expiring_interest_inbox,
                action, expiringInterestCase.getBucket()))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The collector launched in onCreateView waits for STARTED, so it runs only once the view
        // model has been started here.
        viewModel.start()
        // The card and the respond button dispatch the same action and differ only in the tracking
        // label they send.
        mBinding.cardExpiringInterest.setOnClickListener {
            viewModel.setAction(ExpiringInterestViewModel.Actions.ActionShowExpiringList)
            trackExpiringProject("listing_card_click")
        }
        mBinding.btnRespond.setOnClickListener {
            viewModel.setAction(ExpiringInterestViewModel.Actions.ActionShowExpiringList)
            trackExpiringProject("listing_respond_button_click")
        }
    }
    override fun onStart() {
        super.onStart()
        // Clears the animation flag on every start; see canAnimateImageStack.
        canAnimate = false
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
