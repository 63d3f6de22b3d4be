/*
 * Dagger's root graph for the app. The Application builds it once through Factory.create and hands
 * it to AppComponentInjector. It combines AppModule and ViewModelModule, and each @Singleton class
 * gets one instance per component. It exposes ProfileRepository and VoipMeetTracker to code that
 * looks them up directly, and fills the @Inject members of the listed activities and fragments.
 */
package com.zalvara.android.di

import android.app.Application
import com.zalvara.android.feature.meet.data.tracking.voip.VoipMeetTracker
import com.zalvara.android.repo.profile.ProfileRepository
import com.zalvara.android.ui.chat.meet.ui.MeetFeedbackFragment
import com.zalvara.android.ui.inbox.received.revamp.v1.MultiInboxListingFragment
import com.zalvara.android.ui.inbox.received.revamp.v2.MultiInboxListingFragmentV2
import com.zalvara.android.ui.inbox.received.switcher.SwitcherListingStackFragment
import com.zalvara.android.ui.inbox.stack.ExpiringInboxContainerFragment
import com.zalvara.android.ui.inbox.stack.StackInboxFragment
import com.zalvara.android.ui.matches.revamp.BaseActivity
import com.zalvara.android.ui.matches.revamp.MatchesActivity2
import com.zalvara.android.ui.matches.revamp.MatchesFragment2
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class, ViewModelModule::class])
interface AppComponent {

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance application: Application): AppComponent
    }

    fun profileRepository(): ProfileRepository

    fun voipMeetTracker(): VoipMeetTracker

    fun inject(activity: BaseActivity)
    fun inject(activity: MatchesActivity2)
    fun inject(fragment: MatchesFragment2)
    fun inject(fragment: SwitcherListingStackFragment)
    fun inject(fragment: StackInboxFragment)
    fun inject(fragment: ExpiringInboxContainerFragment)
    fun inject(fragment: MultiInboxListingFragment)
    fun inject(fragment: MultiInboxListingFragmentV2)
    fun inject(fragment: MeetFeedbackFragment)
}
