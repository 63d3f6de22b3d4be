/*
 * Base activity that adds tracking, a loading dialog, a connectivity warning and entry-point
 * bookkeeping to the screens that extend it. Each intent started for a result gets the current
 * event journey, which is built from the screen ID, profile type, tab and extras read from this
 * activity's own intent. onCreate injects dependencies and then calls setDefaultEntPt. onResume
 * starts watching connectivity, and onPause stops it and saves a pause timestamp. The next
 * onCreate or onResume reads that timestamp to keep or clear the stored entry-point value.
 */
package com.zalvara.android.ui.matches.revamp

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.bengalishaadi.android.R
import com.google.android.material.snackbar.Snackbar
import com.zalvara.android.data.preference.AppPreferenceHelper
import com.zalvara.android.data.preference.PreferenceUtil
import com.zalvara.android.data.repository.Repository
import com.zalvara.android.di.AppComponentInjector
import com.zalvara.android.tracking.TrackingEventJourney
import com.zalvara.android.tracking.manager.TrackerManager
import com.zalvara.android.tracking.metadata.EventJourneyFactory
import com.zalvara.android.tracking.metadata.SCREEN
import com.zalvara.android.tracking.metadata.TAB
import com.zalvara.android.ui.base.mvp.MvpView
import com.zalvara.android.ui.matches.BaseFragment
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import com.zalvara.android.utils.DialogUtils
import com.zalvara.android.utils.ZalvaraUtils
import com.zalvara.android.utils.constants.AppConstants
import com.zalvara.android.utils.extensions.toAnyMap
import javax.inject.Inject

/**
 * Suppresses deprecation warnings for the whole class, which covers ProgressDialog,
 * CONNECTIVITY_ACTION and resources.getColor.
 */
@Suppress("DEPRECATION")
open class BaseActivity : AppCompatActivity(), BaseView, MvpView {

    /**
     * Set by injectDependencies during onCreate, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var eventJourneyFactory: EventJourneyFactory
    private val TAG = "BaseActivity"
    var snack: Snackbar? = null
    private var mProgressDialog: ProgressDialog? = null
    /**
     * The preference key that onPause writes and setDefaultEntPt reads and then deletes.
     */
    internal var inPause: String = "pause_time"
    lateinit var repo : Repository
    lateinit var trackerManager: TrackerManager

    companion object {
        init {
            // Runs once when the class is first loaded, so AppCompat can use vector drawables from
            // resources before any instance inflates a layout.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    override fun showMessage(messageRes: Int) {
    }

    fun log(text: String) {
    }

    open fun showMessage(message: String) {
    }

    /**
     * Closes the activity
     */
    fun goBack() {
        finish()
    }

    /**
     * intent extras as a map
     */
    open fun getExtras(): Map<String, Any?>? {
        // Gives null, not an empty map, when there is no intent or it has no extras.
        return intent?.extras?.toAnyMap()
    }

    open fun getPrefUtils(): PreferenceUtil {
        return PreferenceUtil.getInstance(this)
    }

    override fun getProfileType(): ProfileTypeConstants? {
        return try {
            // A missing extra makes !! throw, and an unknown name makes valueOf throw; both are
            // caught, so the result is null.
            ProfileTypeConstants.valueOf(intent.getStringExtra("profile_type")!!)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun getTabID(): TAB? {
        var tab: TAB? = null
        try {
            // A missing extra becomes an empty name, which valueOf rejects, so tab stays null, as
            // it does for any unrecognised name.
            tab = TAB.valueOf(intent?.getStringExtra("tab_name") ?: "")
        } catch (e: Exception) {
        }
        return tab
    }

    @SuppressLint("RestrictedApi")
    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        // Both overloads put the current journey into the outgoing intent so the launched screen
        // can carry it on.
        BaseFragment.addEventJourney(intent, getEventJourney())

        super.startActivityForResult(intent, requestCode, options)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        BaseFragment.addEventJourney(intent, getEventJourney())

        super.startActivityForResult(intent, requestCode)
    }

    override fun getScreenID(): SCREEN? = null
    open fun getEventJourney(): TrackingEventJourney {
        val screenID = getScreenID()
        // A journey is built only when a subclass supplies a screen ID; the base getScreenID
        // returns null, so this class alone yields an empty TrackingEventJourney.
        return if (screenID != null) eventJourneyFactory.create(
            existingEventJourney = getExistingEventJourney(),
            profileType = getProfileType(),
            screenID = screenID,
            tabId = getTabID(),
            extras = getExtras()
        ) else {
            TrackingEventJourney()
        }
    }

    private fun getExistingEventJourney(): TrackingEventJourney {
        // Reads the journey carried in this activity's intent extras, so the new journey extends
        // the one this screen was started with.
        return BaseFragment.fromBundle(bundle = intent.extras)
    }

    /**
     * show Loading Dialog
     */
    override fun showLoading() {
        // Hides any earlier dialog first so a second call does not overwrite the reference while
        // the old dialog is still on screen.
        hideLoading()
        mProgressDialog = DialogUtils.showLoadingDialog(this)
    }

    /**
     * checks if data exists or not
     */
    protected fun isNotNull(obj: Any?): Boolean {
        return obj != null
    }

    /**
     * get type of the activity call
     */

    protected fun getType(): AppConstants.FRAGMENT_TYPE? {
        var fragmentType: AppConstants.FRAGMENT_TYPE? = null
        if (isNotNull(intent) && isNotNull(intent.extras)) {
            // The "caller" extra is read as an ordinal of FRAGMENT_TYPE, and a missing extra
            // defaults to 0, the first constant; only CONTACT_FILTER produces a result, and
            // anything else returns null.
            when (AppConstants.FRAGMENT_TYPE.values()[intent.extras!!.getInt("caller", 0)]) {
                AppConstants.FRAGMENT_TYPE.CONTACT_FILTER -> fragmentType = AppConstants.FRAGMENT_TYPE.CONTACT_FILTER
            }
        }
        return fragmentType
    }

    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent?) {
        //UPDATE THE NEW INTENT;
        super.onNewIntent(intent)
        // Replacing the intent makes later reads by getProfileType, getTabID and getExtras see the
        // new extras.
        setIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs right after super.onCreate, so subclasses can use injected fields once
        // their own super.onCreate returns.
        injectDependencies()
        setDefaultEntPt()
    }

    private fun injectDependencies() {
        AppComponentInjector.getComponent().inject(this)
    }

    override fun onDestroy() {
        // Dismisses the dialog before the window goes away with the activity.
        hideLoading()
        super.onDestroy()
        ZalvaraUtils.showLog(BaseActivity::class.java.simpleName, "onDestroy()-->")
    }

    open fun hideKeyboard() {
    }

    open fun onError(message: String) {
    }

    open fun onError(res: Int) {
    }

    open fun openActivityOnTokenExpire() {

    }

    override fun hideLoading() {
        // The dialog is cancelled only while it is showing, and the reference is kept.
        if (mProgressDialog != null && mProgressDialog!!.isShowing) {
            mProgressDialog?.cancel()
        }
    }

    open fun isNetworkConnected(): Boolean {
        return true
    }


    /**
     * to check network connectivity again and again
     */

    internal var mConnectionDetector: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // When the broadcast reports no connectivity, the receiver unregisters itself so the
            // toast appears at most once until onResume registers it again.
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                try {
                    this@BaseActivity.unregisterReceiver(this)
                } catch (e: IllegalStateException) {
                }

                Toast.makeText(context, getString(R.string.toast_internet_unavailable), Toast.LENGTH_SHORT).show()
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Registered on every resume and unregistered in onPause, so broadcasts arrive only while
        // this activity is in the foreground.
        registerReceiver(mConnectionDetector, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        // DEVICE_ID is reloaded from the stored GAID only when it is null or equals the "--|--"
        // marker, ignoring case.
        if (AppConstants.DEVICE_ID == null || AppConstants.DEVICE_ID.equals("--|--", ignoreCase = true)) {
            AppConstants.DEVICE_ID = AppPreferenceHelper.getInstance(applicationContext).getGAID()
        }
        setDefaultEntPt()
    }

    override fun onPause() {
        super.onPause()
        try {
            // The receiver may already have unregistered itself in onReceive, and unregistering it
            // again throws, so the exception is swallowed.
            unregisterReceiver(mConnectionDetector)
        } catch (e: Exception) {

        }
        // Saves the moment of leaving the screen for setDefaultEntPt.
        PreferenceUtil.getInstance(this).setPreference(inPause, System.currentTimeMillis())
    }


    /**
     * Runs from both onCreate and onResume, and reads the pause time that onPause writes.
     */
    protected fun setDefaultEntPt() {
        val currTime: Long = System.currentTimeMillis()
        // Example: a resume 30 minutes after pausing gives 1,800,000 ms, which is not over
        // 2,400,000, so EVTPTVAL_HOLDER is restored from preferences; after 45 minutes (2,700,000
        // ms) the holder is emptied and the stored value removed. A fresh launch with no saved key
        // changes nothing.
        if (PreferenceUtil.getInstance(this).hasContainedPreferenceKey(inPause)) {
            val pauseTime = PreferenceUtil.getInstance(this).getPreferenceLong(inPause)
            // A stored time of zero or less skips both branches, but the key is still deleted
            // below.
            if (pauseTime > 0) {
                // paused for more than 40 minutes
                if (currTime - pauseTime > 2400000) {
                    AppConstants.EVTPTVAL_HOLDER = ""
                    PreferenceUtil.getInstance(this).removePreferences(AppConstants.EVTPTVAL)
                } else {
                    if (PreferenceUtil.getInstance(this).hasContainedPreferenceKey(AppConstants.EVTPTVAL)) {
                        AppConstants.EVTPTVAL_HOLDER = PreferenceUtil.getInstance(this).getPreference(AppConstants.EVTPTVAL)
                    }
                }
            }
            // Deleting the key makes the check run once per pause, even though both onCreate and
            // onResume call this method.
            PreferenceUtil.getInstance(this).removePreferences(inPause)
        }
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar Up button goes through onBackPressed, so subclass back handling
                // applies to it too.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The listener runs on every global layout, so keyboardUp or keyboardDown can be called many
     * times in a row.
     */
    fun setKeyboardVisibilityListener(rootView : View, keyboardUp: () -> Unit, keyboardDown : () -> Unit) =
            rootView.viewTreeObserver.addOnGlobalLayoutListener(
                    KeyboardVisibilityListener(rootView, keyboardUp, keyboardDown))

    protected fun setStatusBarColorForLollyPop() {
        setStatusBarColorForLollyPop(resources.getColor(R.color.colorPrimaryDark))
    }

    protected fun setStatusBarColorForLollyPop(color: Int) {
        // statusBarColor takes effect only when the window draws system bar backgrounds and
        // translucent status is off, hence the flag changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = color
        }
    }
}
