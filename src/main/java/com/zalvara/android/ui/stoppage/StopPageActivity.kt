package com.zalvara.android.ui.stoppage

import android.os.Bundle
import com.bengalishaadi.android.R
import com.zalvara.android.tracking.metadata.SCREEN
import com.zalvara.android.ui.matches.revamp.BaseActivity

/**
 * Hosts [InterestStoppageFrag] for the member named by the intent's "username" extra; the
 * intent's extras (username, evt_ref, the event journey) become the fragment's arguments.
 */
class StopPageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stop_page)
        if (savedInstanceState == null) {
            val fragment = InterestStoppageFrag()
            fragment.arguments = Bundle(intent.extras ?: Bundle())
            supportFragmentManager.beginTransaction()
                .replace(R.id.stop_page_container, fragment)
                .commit()
        }
    }

    override fun getScreenID(): SCREEN = SCREEN.STOP_PAGE
}
