/*
 * Carries a tracking journey from screen to screen through fragment arguments and intent extras,
 * always under the EVENT_JOURNEY key. Subclasses describe themselves by overriding the screen, tab
 * and profile-type hooks. getEventJourney reads the journey stored in the arguments and turns it
 * into a continued journey only when such a hook supplies a screen ID. startActivityForResult
 * passes that journey on in the intent it starts. The companion writes a journey into arguments or
 * an intent, and fromBundle reads it back.
 */
package com.zalvara.android.ui.matches

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zalvara.android.tracking.TrackingEventJourney
import com.zalvara.android.tracking.metadata.EventJourneyFactory
import com.zalvara.android.tracking.metadata.SCREEN
import com.zalvara.android.tracking.metadata.TAB
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import com.zalvara.android.utils.constants.AppConstants
import com.zalvara.android.utils.extensions.toAnyMap

open class BaseFragment : Fragment() {

    open fun getScreenID(): SCREEN? = null

    open fun getTabID(): TAB? = null

    open fun getProfileType(): ProfileTypeConstants? = null

    open fun getTAG(): String = javaClass.simpleName

    /**
     * The journey from the arguments, continued with this screen when it has a screen ID.
     */
    fun getEventJourney(): TrackingEventJourney {
        val existing = fromBundle(arguments)
        // A fragment that does not override getScreenID gets the stored journey back unchanged, so
        // it adds no step to it.
        val screenID = getScreenID() ?: return existing
        return EventJourneyFactory().create(existing, getProfileType(), screenID, getTabID(), arguments?.toAnyMap())
    }

    val eventJourney: TrackingEventJourney
        /**
         * A plain getter would compile to getEventJourney(), the same JVM signature as the
         * function above, so the getter is given another JVM name.
         */
        @JvmName("eventJourneyValue") get() = getEventJourney()

    fun startActivityForResult(intent: Intent, requestCode: Int, withAnimation: Boolean) {
        // The journey goes into the intent before the launch, so the started activity can read it
        // under EVENT_JOURNEY.
        addEventJourney(intent, getEventJourney())
        startActivityForResult(intent, requestCode)
        // This is called after the launch so the fade applies to that transition; with no activity
        // attached, no animation is set.
        if (withAnimation) activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /** Asks the main screen to open one of its panels. */
    fun sentSignalToOpenSelectedPanel(panel: AppConstants.PANEL_ITEMS) {
        requireContext().sendBroadcast(Intent(ACTION_OPEN_PANEL).putExtra("panel", panel.name))
    }

    companion object {
        const val EVENT_JOURNEY = "event_journey"
        const val ACTION_OPEN_PANEL = "com.zalvara.android.OPEN_PANEL"

        fun setEventJourney(fragment: Fragment, journey: TrackingEventJourney) {
            // When the fragment has no arguments, a new Bundle is created and set, so the journey
            // is not lost.
            val arguments = fragment.arguments ?: Bundle().also { fragment.arguments = it }
            arguments.putSerializable(EVENT_JOURNEY, journey)
        }

        fun addEventJourney(intent: Intent, journey: TrackingEventJourney) {
            intent.putExtra(EVENT_JOURNEY, journey)
        }

        /**
         * A null bundle, a missing key or a value of another type all give a new empty
         * TrackingEventJourney.
         */
        fun fromBundle(bundle: Bundle?): TrackingEventJourney =
            bundle?.getSerializable(EVENT_JOURNEY) as? TrackingEventJourney ?: TrackingEventJourney()
    }
}
