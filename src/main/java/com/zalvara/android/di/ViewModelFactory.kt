/*
 * Builds a requested view model from the class-keyed providers that ViewModelModule puts into the
 * map.
 */
package com.zalvara.android.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider

/** Makes every view model from the providers bound in ViewModelModule. */
class ViewModelFactory @Inject constructor(
    private val creators: Map<Class<*>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A class with no entry in the map throws. Otherwise get() asks Dagger's provider for the
        // instance, and the cast holds because each entry is keyed by the class it builds.
        val creator = creators[modelClass] ?: throw IllegalArgumentException("Unknown view model $modelClass")
        return creator.get() as T
    }
}
