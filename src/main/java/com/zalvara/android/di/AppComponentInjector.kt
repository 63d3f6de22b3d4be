package com.zalvara.android.di

/**
 * Holds the app's Dagger component, built once by the Application.
 */
object AppComponentInjector {
    private lateinit var component: AppComponent

    fun init(appComponent: AppComponent) {
        component = appComponent
    }

    fun getComponent(): AppComponent = component
}
