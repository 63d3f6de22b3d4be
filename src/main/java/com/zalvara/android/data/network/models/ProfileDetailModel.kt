package com.zalvara.android.data.network.models

/**
 * Answer of profile/details: status "200" with profileData, or "401"/"403" with errorData.
 */
class ProfileDetailModel(
    val status: String = "",
    val expdt: String? = null,
    val data: Data? = null
) {
    class Data(
        val profileData: ProfileData? = null,
        val errorData: ErrorData? = null
    )

    class ProfileData(
        val memberlogin: String? = null,
        /** "Y" when the member hides the profile, else "N". */
        val profilehidden: String = "N"
    )
}
