/*
 * Tells Dagger how to build the settings helper and which implementation serves each interface. No
 * provider here is scoped, so each request for AppPreferenceHelper makes a new one through
 * getInstance. The experiment bucket is read with ExperimentBucket.valueOf, which throws for a
 * stored name that matches no constant.
 */
package com.zalvara.android.di

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import com.zalvara.android.data.preference.AppPreferenceHelper
import com.zalvara.android.data.preference.IPreferenceHelper
import com.zalvara.android.ui.inbox.stack.IStackInbox
import com.zalvara.android.ui.inbox.stack.StackInboxRepo
import com.zalvara.android.ui.inbox.stack.accepts.AcceptedProfilesUseCase
import com.zalvara.android.ui.inbox.stack.accepts.IAcceptedProfiles
import com.zalvara.android.ui.profile.itsamatch.ExperimentBucket
import dagger.Module
import dagger.Provides

@Module
class AppModule {

    @Provides
    fun preferenceHelper(application: Application): AppPreferenceHelper = AppPreferenceHelper.getInstance(application)

    @Provides
    fun iPreferenceHelper(preferenceHelper: AppPreferenceHelper): IPreferenceHelper = preferenceHelper

    /** The experiment bucket is a setting: A unless set. */
    @Provides
    fun experimentBucket(preferenceHelper: AppPreferenceHelper): ExperimentBucket =
        ExperimentBucket.valueOf(preferenceHelper.getString(EXPERIMENT_BUCKET, ExperimentBucket.A.name))

    /**
     * Requests for ViewModelProvider.Factory get ViewModelFactory, which builds view models from
     * ViewModelModule's map.
     */
    @Provides
    fun viewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory = factory

    /**
     * Code that asks for IStackInbox.Repo receives StackInboxRepo.
     */
    @Provides
    fun stackRepo(repo: StackInboxRepo): IStackInbox.Repo = repo

    /**
     * Code that asks for IAcceptedProfiles.UseCase receives AcceptedProfilesUseCase.
     */
    @Provides
    fun acceptedProfilesUseCase(useCase: AcceptedProfilesUseCase): IAcceptedProfiles.UseCase = useCase

    companion object {
        /**
         * The preference key under which the bucket name is read through the generic getString.
         */
        const val EXPERIMENT_BUCKET = "experiment_bucket"
    }
}
