package com.zalvara.android

import android.app.Application
import com.zalvara.android.di.AppComponentInjector
import com.zalvara.android.di.DaggerAppComponent
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class ZalvaraApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        val component = DaggerAppComponent.factory().create(this)
        AppComponentInjector.init(component)
        // The signed-in member's username, gender and membership are kept in the preferences.
        MainScope().launch {
            runCatching { component.profileRepository().member() }
        }
    }
}
