/*
 * Puts five view model classes into the Map<Class, Provider<ViewModel>> that ViewModelFactory
 * receives. Each @Binds @IntoMap @ClassKey method adds one entry, and Dagger provides the
 * parameter's class when the factory asks for it. ViewModelFactory cannot create a view model that
 * has no entry here; it throws IllegalArgumentException for it.
 */
package com.zalvara.android.di

import androidx.lifecycle.ViewModel
import com.zalvara.android.ui.inbox.expiring.ExpiringInterestViewModel
import com.zalvara.android.ui.inbox.received.revamp.InboxListingViewModel
import com.zalvara.android.ui.inbox.received.switcher.SwitcherViewModel
import com.zalvara.android.ui.inbox.stack.StackInboxViewModel
import com.zalvara.android.ui.main.profiletabs.ProfileTabViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap

@Module
abstract class ViewModelModule {

    /**
     * The ClassKey must name the same class as the parameter, because the factory casts the
     * provided object to the class it was asked for.
     */
    @Binds
    @IntoMap
    @ClassKey(SwitcherViewModel::class)
    abstract fun switcherViewModel(viewModel: SwitcherViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(StackInboxViewModel::class)
    abstract fun stackInboxViewModel(viewModel: StackInboxViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(ExpiringInterestViewModel::class)
    abstract fun expiringInterestViewModel(viewModel: ExpiringInterestViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(InboxListingViewModel::class)
    abstract fun inboxListingViewModel(viewModel: InboxListingViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(ProfileTabViewModel::class)
    abstract fun profileTabViewModel(viewModel: ProfileTabViewModel): ViewModel
}
