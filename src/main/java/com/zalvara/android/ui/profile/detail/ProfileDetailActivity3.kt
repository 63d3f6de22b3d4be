/*
 * Resolves one profile ID from the intent and finishes at once if there is none. It then loads
 * that profile in lifecycleScope through the repository taken from AppComponentInjector. On
 * success, show fills the name, details and photo. On any failure, only the name line changes, to
 * an error string.
 */
package com.zalvara.android.ui.profile.detail

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.bengalishaadi.android.R
import com.squareup.picasso.Picasso
import com.zalvara.android.di.AppComponentInjector
import com.zalvara.android.repo.profile.data.ProfileSummary
import com.zalvara.android.ui.matches.revamp.BaseActivity
import kotlinx.coroutines.launch

/**
 * The screen a profile opens in: shows the profile named by the "profile_id" extra, or the first
 * of the "profiles" list.
 */
class ProfileDetailActivity3 : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_detail3)
        val profileId = intent.getStringExtra("profile_id")
            ?: intent.getStringArrayListExtra("profiles")?.firstOrNull()
        // The return stops the rest of onCreate from running after finish().
        if (profileId == null) {
            finish()
            return
        }
        val name = findViewById<TextView>(R.id.txt_profile_detail_name)
        // lifecycleScope cancels the load when the activity is destroyed.
        lifecycleScope.launch {
            runCatching { AppComponentInjector.getComponent().profileRepository().profile(profileId) }
                .onSuccess(::show)
                .onFailure { name.setText(R.string.profile_detail_load_failed) }
        }
    }

    private fun show(profile: ProfileSummary) {
        // For example, a profile named X aged 27 shows "X, 27".
        findViewById<TextView>(R.id.txt_profile_detail_name).text = "${profile.name}, ${profile.age}"
        // Blank fields are dropped, so a profile with height "5ft 4in", an empty city, and
        // religion and occupation set joins as "5ft 4in, <religion>, <occupation>" with no empty
        // gaps.
        findViewById<TextView>(R.id.txt_profile_detail_info).text =
            listOf(profile.height, profile.city, profile.religion, profile.occupation)
                .filter { it.isNotBlank() }.joinToString(", ")
        // The gender is compared ignoring case. Only "male" gets the male placeholder; any other
        // value, an empty one included, gets the female placeholder.
        val placeholder = if (profile.gender.equals("male", true)) R.drawable.noimage_male else R.drawable.noimage_female
        // Without a photo (null) the gender's placeholder shows.
        Picasso.with(this).load(profile.photo?.ifBlank { null })
            .placeholder(placeholder).error(placeholder)
            .into(findViewById<ImageView>(R.id.img_profile_detail_photo))
    }
}
